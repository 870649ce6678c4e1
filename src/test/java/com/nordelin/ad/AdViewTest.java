/*
 * Robolectric tests of AdView's handling of the ad server's answer. That answer has one ad per
 * line and tab-separated columns, built here by line(). answer() skips the network by handing the
 * body straight to AdFetchTask.onPostExecute. The tests check which ads each view mode keeps and
 * plays, how a tap opens either the click URL or AdActivity, and which end beacons repeated pauses
 * and completion send. Listener callbacks are recorded as text in events, and tracking requests
 * reach the TrackingRecorder named as endUrl in each line.
 */
package com.nordelin.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;


import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdViewTest {
    /**
     * Holds "loaded ", "tap " or "failed " followed by the AdResult's text, in the order the
     * callbacks arrive.
     */
    private final List<String> events = new ArrayList<String>();
    private TrackingRecorder recorder;
    private List<String> hits;
    private String end; // the ad's tracking base (endUrl)
    private Activity activity;

    @Before
    public void setUp() throws IOException {
        recorder = new TrackingRecorder();
        hits = recorder.hits;
        end = recorder.url;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        recorder.stop();
    }

    @Test
    public void bannerViewKeepsEachCampaignTypeAndPlaysTheFirstAd() {
        AdView view = newView(false);

        // Banner mode keeps all four types. Per assertFields, types 2 and 4 keep a square movie
        // and types 3 and 4 keep a full movie, button text and icon.
        answer(view, line(1, 1, "1", "x") + "\n" + line(2, 2, "1", "x") + "\n" + line(3, 3, "1", "x") + "\n" + line(4, 4, "1", "x"));

        assertEquals(Arrays.asList("loaded Ad load"), events);
        assertEquals(4, view.ads.size());
        assertFields(view.ads.get(0), "1", false, false);
        assertFields(view.ads.get(1), "2", true, false);
        assertFields(view.ads.get(2), "3", false, true);
        assertFields(view.ads.get(3), "4", true, true);
        assertEquals("http://cdn.example/banner1.mp4", shadowOf(view.videoView).getVideoURIString());
    }

    @Test
    public void iconViewKeepsSquareCampaignsAndDropsAdsOfInstalledApps() {
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.installed";
        shadowOf(activity.getPackageManager()).installPackage(installed);
        AdView view = newView(true);

        // Expected outcome: ads 1 and 3 (types 1 and 3) are dropped, and ad 2 is dropped because
        // its scheme type is "2" and its package is installed. Ad 4, with scheme type "2" and a
        // package that is not installed, is kept, and so is ad 5 of type 2, in answer order.
        answer(view, line(1, 1, "1", "x") + "\n" + line(2, 2, "2", "com.example.installed") + "\n" + line(3, 3, "1", "x")
                + "\n" + line(4, 4, "2", "com.example.absent") + "\n" + line(5, 2, "1", "x"));

        assertEquals(2, view.ads.size());
        assertFields(view.ads.get(0), "4", true, true);
        assertEquals("com.example.absent", view.ads.get(0).get("scheme"));
        assertFields(view.ads.get(1), "5", true, false);
        // Icon mode plays the kept first ad's square movie.
        assertEquals("http://cdn.example/square4.mp4", shadowOf(view.videoView).getVideoURIString());
    }

    @Test
    public void failedFetchTellsTheListenerAndHidesTheView() throws Exception {
        // With no active network, adStart is expected to fail before any request reaches the
        // recorder.
        shadowOf((ConnectivityManager) activity.getSystemService(Activity.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        AdView view = newView(false);

        view.adStart();
        // The fetch runs off the main thread, so the test polls until a callback arrives.
        for (int i = 0; i < 400 && events.isEmpty(); i++) {
            idle();
        }

        // The failure reaches the listener once, with exactly this result text.
        assertEquals(Arrays.asList("failed Connection error4"), events);
        assertEquals(View.GONE, view.getVisibility());
    }

    @Test
    public void tapOpensTheClickUrlOrTheAdActivityAfterTheClickPing() throws Exception {
        AdView view = newView(false);
        answer(view, line(1, 1, "1", "x") + "\n" + line(3, 3, "1", "x"));

        // A type 1 ad opens its click URL with rd=true at once, using a=b1, the banner id.
        tap(view.videoView);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(end + "click.php?t=1&s=app&ty=ty1&c=c1&a=b1&dt=Android&dv=" + Build.VERSION.RELEASE + "&cr=&rd=true",
                opened.getDataString());

        // Ending the first movie by hand moves playback to the second ad.
        view.onCompletion(null); // the first movie ends: the next ad plays
        assertEquals("http://cdn.example/banner3.mp4", shadowOf(view.videoView).getVideoURIString());
        tap(view.videoView);
        Intent landing = null;
        // For a type 3 ad, AdActivity starts only after the click request, so the test polls for
        // it.
        for (int i = 0; i < 400 && landing == null; i++) {
            idle();
            landing = shadowOf(activity).getNextStartedActivity();
        }

        assertEquals(AdActivity.class.getName(), landing.getComponent().getClassName());
        // The click ping for type 3 carries lb=null in place of rd=true.
        assertTrue(hits.contains("/click.php?t=3&s=app&ty=ty1&c=c3&a=b3&dt=Android&dv="
                + Build.VERSION.RELEASE + "&cr=&lb=null"));
        assertEquals("app", landing.getStringExtra("appId"));
        // The ad map is passed on with its values still encoded.
        assertEquals("Title%203", ((HashMap) landing.getSerializableExtra("arrayList")).get("title"));
        assertTrue(landing.getStringExtra("bannerBeaconEndUrl").startsWith(end + "end.php?t=3&s=app&ty=ty1&c=c3&a=b3&"));
        // One load, then one tap event per tap.
        assertEquals(Arrays.asList("loaded Ad load", "tap on touch", "tap on touch"), events);
    }

    @Test
    public void lineWithEmptyTrailingColumnsIsKept() {
        AdView view = newView(false);

        // The last two columns are empty, so the line ends in two tabs; it must still be read as a
        // full type 4 ad.
        answer(view, line(1, 4, "", ""));

        assertEquals(1, view.ads.size());
        assertFields(view.ads.get(0), "1", true, true);
    }

    @Test
    public void repeatedPausesSendOneInterruptedEndAndCompletionAFinishedOne() throws Exception {
        AdView view = newView(false);
        answer(view, line(1, 1, "1", "x") + "\n" + line(2, 1, "1", "x"));
        // The shared prefix of both end beacons; cf=1 marks an interrupted play and cf=0 a
        // finished one.
        String ended = "/end.php?t=1&s=app&ty=ty1&c=c1&a=b1&dt=Android&dv=" + Build.VERSION.RELEASE + "&cr=&lb=null&cf=";

        view.dispatchWindowVisibilityChanged(View.GONE);
        // Two GONE changes in a row must send only one interrupted beacon.
        view.dispatchWindowVisibilityChanged(View.GONE);
        view.onCompletion(null);
        for (int i = 0; i < 400 && !hits.contains(ended + "0&pt=0.0"); i++) {
            idle();
        }

        // Exact equality: no other request, such as a start beacon, may arrive.
        assertEquals(Arrays.asList(ended + "1&pt=0.0", ended + "0&pt=0.0"), hits);
    }

    private AdView newView(boolean icon) {
        AdView view = new AdView(activity, "app", icon);
        // Set directly because no config fetch runs here; it appears in every URL as ty=ty1.
        view.sessionId = "ty1"; // as fetchAdConfig keeps it
        view.setAdListener(new AdListener() {
            public void adLoadSucceeded(AdResult result) {
                events.add("loaded " + result);
            }

            public void adDidTap(AdResult result) {
                events.add("tap " + result);
            }

            public void failedToReceiveAd(AdResult result) {
                events.add("failed " + result);
            }

            public void detachedFromWindow(AdResult result) {
            }
        });
        // Attaches the view to the activity's window, as the visibility dispatches in the tests
        // need.
        activity.setContentView(view);
        return view;
    }

    /** The server's 200 answer, handed to the fetch task as its background part does. */
    private static void answer(AdView view, String body) {
        // Marks the view as started and runs onPostExecute on the test thread, with no HTTP
        // request made.
        view.started = true;
        new AdFetchTask(view).onPostExecute(body);
    }

    /** One ad line: ad n of campaign type 1..4 with its scheme type and scheme. */
    private String line(int n, int type, String schemeType, String scheme) {
        return n + "\tc" + n + "\t" + type + "\tTitle%20" + n + "\tDesc\tClient\t" + end + "\tclick.php\tstart.php\tend.php"
                + "\thttp://cdn.example/\tb" + n + "\tbanner" + n + ".mp4\ts" + n + "\tsquare" + n + ".mp4\tf" + n
                + "\tfull" + n + ".mp4\t-\ticon" + n + ".png\tGet%20it\t" + schemeType + "\t" + scheme;
    }

    private static void assertFields(HashMap<String, String> ad, String id, boolean square, boolean full) {
        assertEquals(id, ad.get("transactionId"));
        assertEquals("Title%20" + id, ad.get("title"));
        assertEquals("http://cdn.example/banner" + id + ".mp4", ad.get("bannerMovieUrl"));
        // Columns a type does not use are expected to be absent from the map, not empty strings.
        assertEquals(square ? "http://cdn.example/square" + id + ".mp4" : null, ad.get("squareMovieUrl"));
        assertEquals(full ? "http://cdn.example/full" + id + ".mp4" : null, ad.get("fullMovieUrl"));
        assertEquals(full ? "Get%20it" : null, ad.get("buttonText"));
        assertEquals(full ? "http://cdn.example/icon" + id + ".png" : null, ad.get("iconUrl"));
    }

    private static void tap(View v) {
        long now = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    private static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(25);
    }
}
