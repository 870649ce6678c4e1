/*
 * Robolectric tests of AdActivity, each built from the same ad map and extras. Every test gets a
 * fresh TrackingRecorder whose url serves as the ad's endUrl and icon host, so beacons and icon
 * loads arrive as path-and-query strings in hits. Those requests finish on other threads, so
 * waitForHit pumps the main looper until the expected string shows up. The tests cover the page
 * texts, the no-network dialog, video completion with its dialog and click URL, the close button
 * and back key, carrier encoding, and fullscreen toggling.
 */
package com.nordelin.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AdActivityTest {
    private TrackingRecorder recorder;
    private List<String> hits;
    /**
     * Ends in "/", so end + "click.php" forms a full URL on the recorder.
     */
    private String end; // the ad's tracking base (endUrl)

    @Before
    public void setUp() throws IOException {
        recorder = new TrackingRecorder();
        hits = recorder.hits;
        end = recorder.url;
    }

    @After
    public void tearDown() {
        recorder.stop();
    }

    @Test
    public void pageShowsTheAdsTextsAndLoadsItsIcon() throws Exception {
        AdActivity activity = controller().setup().get();

        View page = activity.getWindow().getDecorView();
        // The intent carries "Ninja%20Run", and the page is expected to show it decoded.
        assertEquals(1, views(page, "Ninja Run").size());
        assertEquals(1, views(page, "Velsavex Inc").size());
        assertEquals(1, views(page, "Run fast & jump").size());
        // The button text is expected in exactly two views.
        assertEquals(2, views(page, "Install now").size());
        assertEquals("http://cdn.example/full9.mp4", shadowOf(activity.videoView).getVideoURIString());
        // iconUrl is end + "icon9.png", so loading the icon shows up as a hit on the recorder.
        waitForHit("/icon9.png");
    }

    @Test
    public void withoutNetworkItSaysNotConnectedAndOkFinishes() {
        ActivityController<AdActivity> controller = controller();
        // The network is removed before setup, so onCreate already sees no connection and no video
        // URI is ever set.
        shadowOf((ConnectivityManager) controller.get().getSystemService(AdActivity.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        AdActivity activity = controller.setup().get();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("インターネットに接続されていません", shadowOf(dialog).getTitle());
        assertEquals(null, shadowOf(activity.videoView).getVideoURIString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work queued by the click before isFinishing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void completionShowsTheDialogAndPlayButtonAndOkOpensTheClickUrl() throws Exception {
        AdActivity activity = controller().setup().get();

        shadowOf(activity.videoView).getOnCompletionListener().onCompletion(null);

        assertTrue(activity.completed);
        assertEquals(View.VISIBLE, activity.playButton.getVisibility());
        // Completion sends cf=0. The query is built from the extras: t from transactionId t9, s
        // from appId, ty from udid, c from campaignId, a from fullId f9, then the device type and
        // release, and an empty carrier.
        waitForHit("/end.php?t=t9&s=app&ty=ty1&c=c9&a=f9&dt=Android&dv=" + Build.VERSION.RELEASE + "&cr=&cf=0&pt=0.0");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Ninja Run", shadowOf(dialog).getTitle());
        assertEquals("Install now", shadowOf(dialog).getMessage());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        // The click URL is endUrl + clickPath with the same query plus rd=true.
        assertEquals(end + "click.php?t=t9&s=app&ty=ty1&c=c9&a=f9&dt=Android&dv=" + Build.VERSION.RELEASE + "&cr=&rd=true",
                opened.getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void closeButtonAndBackSendTheEndBeaconAndFinish() throws Exception {
        // Closing or backing out sends cf=1, where completion sends cf=0.
        String beacon = "/end.php?t=t9&s=app&ty=ty1&c=c9&a=f9&dt=Android&dv=" + Build.VERSION.RELEASE + "&cr=&cf=1&pt=0.0";
        AdActivity closed = controller().setup().get();
        tap(views(closed.getWindow().getDecorView(), "< アプリに戻る").get(0));
        waitForHit(beacon);
        assertTrue(closed.isFinishing());

        // Both activities send the same beacon, so the list is cleared and the second wait can
        // only match the back key's request.
        hits.clear();
        AdActivity backed = controller().setup().get();
        backed.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        waitForHit(beacon);
        assertTrue(backed.isFinishing());
    }

    @Test
    public void startAndEndBeaconsCarryTheCarrierEncodedOnce() throws Exception {
        ActivityController<AdActivity> controller = controller();
        // The space in the carrier must arrive as one "+"; a second round of encoding would turn
        // it into %2B and fail both waits.
        controller.getIntent().putExtra("carrier", "NTT DOCOMO");
        AdActivity activity = controller.setup().get();
        String query = "?t=t9&s=app&ty=ty1&c=c9&a=f9&dt=Android&dv=" + Build.VERSION.RELEASE + "&cr=NTT+DOCOMO";

        // Called directly to trigger the start beacon, with no playback running.
        activity.updateProgress();
        waitForHit("/start.php" + query);
        tap(views(activity.getWindow().getDecorView(), "< アプリに戻る").get(0));
        waitForHit("/end.php" + query + "&cf=1&pt=0.0");
    }

    @Test
    public void fullscreenButtonAndVideoTapSwitchFullscreen() {
        AdActivity activity = controller().setup().get();

        tap(views(activity.getWindow().getDecorView(), "全画面表示").get(0));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        // In fullscreen the back key returns to portrait instead of finishing.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)); // back leaves fullscreen
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertFalse(activity.isFinishing());

        tap(activity.videoView);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        // A second tap less than a second after the last switch is expected to change nothing.
        tap(activity.videoView); // within a second of the last switch: ignored
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        // lastToggleTime is static; moving it back 1000 ms stands for a second having passed, so
        // the next tap switches again.
        AdActivity.lastToggleTime -= 1000;
        tap(activity.videoView);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
    }

    /** AdActivity as AdClickTask starts it for a campaign 3/4 ad. */
    private ActivityController<AdActivity> controller() {
        // Flattened key/value pairs. The values are encoded as the ad server sends them:
        // "Run+fast+%26+jump" should show as "Run fast & jump". fullId, fullMovieUrl and
        // buttonText are present, as for a campaign that has a full movie.
        String[] pairs = {"transactionId", "t9", "campaignId", "c9", "title", "Ninja%20Run", "description",
                "Run+fast+%26+jump", "clientname", "Velsavex%20Inc", "endUrl", end, "clickPath", "click.php",
                "startPath", "start.php", "endPath", "end.php", "fullId", "f9", "fullMovieUrl",
                "http://cdn.example/full9.mp4", "iconUrl", end + "icon9.png", "buttonText", "Install%20now"};
        HashMap<String, String> ad = new HashMap<String, String>();
        for (int i = 0; i < pairs.length; i += 2) {
            ad.put(pairs[i], pairs[i + 1]);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AdActivity.class);
        intent.putExtra("appId", "app");
        intent.putExtra("udid", "ty1");
        intent.putExtra("carrier", "");
        intent.putExtra("arrayList", ad);
        // The end beacon's base, which already carries t9.
        intent.putExtra("bannerBeaconEndUrl", end + "end.php?t=t9");
        return Robolectric.buildActivity(AdActivity.class, intent);
    }

    private void waitForHit(String path) throws InterruptedException {
        // At most 400 rounds of 25 ms, about ten seconds.
        for (int i = 0; i < 400 && !hits.contains(path); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        // On failure the message lists every hit received.
        assertTrue(hits.toString(), hits.contains(path));
    }

    private static ArrayList<View> views(View root, String text) {
        ArrayList<View> found = new ArrayList<View>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found;
    }

    private static void tap(View v) {
        long now = SystemClock.uptimeMillis();
        // Sends a single ACTION_UP at (1, 1) with no ACTION_DOWN before it.
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
    }
}
