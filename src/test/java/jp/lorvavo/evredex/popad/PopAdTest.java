/*
 * Runs PopAd against a local HTTPS server whose answer is read from a temporary JSON file that
 * each test fills through serve. System proxy and trust-store properties send the SDK's requests
 * to that server. A shared callback records each event as a string, and because answers arrive
 * from network threads the tests poll through waitFor, idling the main looper between checks.
 * tearDown cancels pending requests and stops the server so no late answer reaches the next test.
 */
package jp.lorvavo.evredex.popad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import jp.co.velsavex.NinjaPingPong.MainActivity;
import jp.co.velsavex.NinjaPingPong.VelsavexPlugin;
import jp.lorvavo.evredex.popad.com.AdBase;
import jp.lorvavo.evredex.popad.com.AdConstants;
import jp.lorvavo.evredex.popad.model.AdBody;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PopAdTest {
    /**
     * JSON the local server answers with; serve rewrites it before PopAd loads.
     */
    private File adsFile;
    private StandInServer server;
    /**
     * What the callback saw, in order: show with the ad id, open with the URL, loaded, ignored.
     */
    private final List<String> events = new ArrayList<String>();

    /**
     * Only records events; the clicked and disabled flags of a result are dropped.
     */
    private final AdCallback callback = new AdCallback() {
        public void onShowAd(AdBody adBody) { events.add("show " + adBody.id); }
        public void onAdResult(boolean isClicked, String url, boolean isDisabledFromNext) { events.add("open " + url); }
        public void onAdLoaded(AdBody[] adRoots) { events.add("loaded"); }
        public void onAdIgnored() { events.add("ignored"); }
    };

    @Before
    public void setUp() throws Exception {
        // The file must exist before the server starts, since the server is given its path.
        adsFile = File.createTempFile("popad", ".json");
        startServer();
    }

    @After
    public void tearDown() {
        if (AdBase.reqQueue != null) { // no late answer may reach the next test's callback
            AdBase.reqQueue.cancelAll(new RequestQueue.RequestFilter() {
                public boolean apply(Request<?> request) { return true; }
            });
        }
        server.stop();
        adsFile.delete();
    }

    @Test
    public void optionalAdAtPopAdRankShowsTheServedAdAndItsButtonOpensTheUrl() throws Exception {
        serve(ad("1", "start", "", "0", "all", "1"));
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        VelsavexPlugin plugin = new VelsavexPlugin();

        // The fourth call, at rank 3, is the one that reaches PopAd.
        for (int rank = 0; rank <= 3; rank++) {
            plugin.showOptionalAd();
        }

        final AlertDialog dialog = waitForDialog("Title1");
        assertEquals("Body1", shadowOf(dialog).getMessage().toString());
        assertEquals("Open", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals("Later", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());

        // The positive button opens the ad's URL and reports the click to the server from another
        // thread, hence the wait before the recorded ids are read.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://popad.jp/ads/1", opened.getDataString());
        waitFor(new Callable<Boolean>() {
            public Boolean call() { return !server.getClickAdIds().isEmpty(); }
        });
        assertEquals(Arrays.asList("1"), server.getClickAdIds());
    }

    @Test
    public void eachLaunchIsCounted() {
        Robolectric.setupActivity(MainActivity.class);
        Robolectric.setupActivity(MainActivity.class);

        // Each setupActivity counts one launch, so two give 2 from a count that starts at 0 in
        // every test.
        assertEquals(2, RuntimeEnvironment.getApplication().getSharedPreferences(AdConstants.PREFERENCE_KEY, Context.MODE_PRIVATE)
                .getInt(AdConstants.LAUNCH_TIMES, 0));
    }

    @Test
    public void onlyAnAdForTheActionAndThisVersionIsShown() throws Exception {
        // Ad 1 is for another action and ad 2 needs min_version 2, so a start show loads the list,
        // matches nothing and reports ignored without a dialog.
        serve(ad("1", "daily", "", "0", "all", "1"), ad("2", "start", "2", "0", "all", "1"));
        Activity activity = Robolectric.setupActivity(Activity.class);
        PopAd.init(activity, "m", callback);

        // show loads the ads itself when they are not loaded yet, which is where the loaded event
        // comes from.
        PopAd.show(activity, "start");

        waitForEvent("ignored");
        assertEquals(Arrays.asList("loaded", "ignored"), events);
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void displayTypeSkipHeadAndIntervalRules() throws Exception {
        // Traced against the expected events: the once ad shows on its first call and is ignored
        // on the second; the jump ad shows twice, its button opens the URL, and after that click
        // it is ignored; skip_head 1 drops the first skip call with no event and shows the second;
        // interval 3 over seven calls shows on calls 1, 4 and 7, and the calls in between give no
        // event.
        serve(ad("o", "once", "", "0", "once", "1"), ad("j", "jump", "", "0", "jump", "1"),
                ad("s", "skip", "", "1", "all", "1"), ad("i", "every3", "", "0", "all", "3"));
        Activity activity = Robolectric.setupActivity(Activity.class);
        PopAd.init(activity, "m", callback);
        // Loading first and then clearing events keeps the loaded event out of the list compared
        // below.
        PopAd.load();
        waitForEvent("loaded");
        events.clear();

        show(activity, "once", "once");
        show(activity, "jump", "jump");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        show(activity, "jump");
        show(activity, "skip", "skip");
        show(activity, "every3", "every3", "every3", "every3", "every3", "every3", "every3");

        assertEquals(Arrays.asList("show o", "ignored", "show j", "show j", "open http://popad.jp/ads/j", "ignored",
                "show s", "show i", "show i", "show i"), events);
    }

    @Test
    public void serverErrorsAndTheCachedAnswer() throws Exception {
        // An error object instead of an array; the logged line carries the server's code 100 and
        // its message.
        serve("{\"error_code\":100,\"error_message\":\"no media\"}");
        Activity activity = Robolectric.setupActivity(Activity.class);
        PopAd.init(activity, "m", callback);
        PopAd.load();
        waitForLog("-8 : 1, msg:100 : no media");

        // With the server stopped, the load fails with other codes and an empty message.
        server.stop();
        PopAd.init(activity, "m", callback);
        PopAd.load();
        waitForLog("-8 : 3, msg:-7 : ");

        // startServer builds a new server and points the proxy port at it.
        startServer();
        serve(ad("1", "start", "", "0", "all", "1"));
        PopAd.init(activity, "m", callback);
        PopAd.load();
        waitForEvent("loaded");
        // After a good load the server is stopped and PopAd is set up again; show still loads and
        // shows ad 1 from the answer kept from the last load.
        server.stop();
        events.clear();
        PopAd.init(activity, "m", callback);
        PopAd.show(activity, "start");
        waitForEvent("show 1");
        assertEquals(Arrays.asList("loaded", "show 1"), events);
    }

    @Test
    public void loadingAgainAfterTheAdsAreLoadedShowsNothing() throws Exception {
        initWithActivity(ad("1", "start", "", "0", "all", "1"));
        PopAd.load();
        waitForEvent("loaded");

        // A second load once the ads are in place adds no loaded event and no dialog, even after
        // the looper is idled.
        PopAd.load();

        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("loaded"), events);
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void anAdWithoutAnIntervalOrWithIntervalZeroIsShownEachTime() throws Exception {
        // An empty interval and an interval of 0 both leave no gap, so each of the four shows
        // below displays its ad.
        Activity activity = initWithActivity(ad("1", "start", "", "0", "all", ""), ad("2", "daily", "", "0", "all", "0"));

        PopAd.show(activity, "start"); // shown from the server's answer
        waitForEvent("show 1");
        show(activity, "start", "daily", "daily");

        assertEquals(Arrays.asList("loaded", "show 1", "show 1", "show 2", "show 2"), events);
    }

    @Test
    public void theButtonOfAnAdShownThroughANonActivityContextOpensTheUrlInANewTask() throws Exception {
        serve(ad("1", "start", "", "0", "all", "1"));
        // The dialog is shown through the application context, so the URL intent needs
        // FLAG_ACTIVITY_NEW_TASK, which the platform requires when an activity is started from
        // outside an activity.
        Context app = RuntimeEnvironment.getApplication();
        PopAd.init(app, "m", callback);

        PopAd.show(app, "start");
        waitForDialog("Title1").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("http://popad.jp/ads/1", opened.getDataString());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    private void startServer() throws Exception {
        server = new StandInServer(0, adsFile.getPath());
        server.start();
        System.setProperty("javax.net.ssl.trustStore", server.getTrustStore());
        System.setProperty("javax.net.ssl.trustStorePassword", "standin");
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(server.getPort()));
    }

    private void serve(String... ads) throws Exception {
        // An error object is served alone as given and any further arguments are ignored; ads are
        // joined into a JSON array, so two ads a and b give [a,b].
        String json = ads[0].startsWith("{\"error") ? ads[0] : "[" + String.join(",", ads) + "]";
        Files.write(adsFile.toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    private Activity initWithActivity(String... ads) throws Exception {
        serve(ads);
        Activity activity = Robolectric.setupActivity(Activity.class);
        PopAd.init(activity, "m", callback);
        return activity;
    }

    /**
     * Builds one ad object whose title, body and URL end in the id; max_version is always empty,
     * and empty min_version or interval strings are sent as they are.
     */
    private static String ad(String id, String tag, String minVersion, String skipHead, String type, String interval) {
        return "{\"id\":\"" + id + "\",\"action_tag\":\"" + tag + "\",\"min_version\":\"" + minVersion
                + "\",\"max_version\":\"\",\"skip_head\":\"" + skipHead + "\",\"display_type\":\"" + type
                + "\",\"interval\":\"" + interval + "\",\"title\":\"Title" + id + "\",\"body\":\"Body" + id
                + "\",\"button1\":\"Open\",\"button2\":\"Later\",\"url\":\"http://popad.jp/ads/" + id + "\"}";
    }

    /**
     * Shows each action in turn on the calling thread, without waiting for anything.
     */
    private static void show(Context context, String... actions) {
        for (String action : actions) {
            PopAd.show(context, action);
        }
    }

    /**
     * Waits until the latest dialog has the given title, then returns it.
     */
    private AlertDialog waitForDialog(final String title) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
                return d != null && title.equals(String.valueOf(shadowOf(d).getTitle()));
            }
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private void waitForEvent(final String event) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() { return events.contains(event); }
        });
    }

    /**
     * Waits for a PopAd log line that starts with the given text.
     */
    private static void waitForLog(final String start) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(AdConstants.LOG_TAG)) {
                    if (item.msg.startsWith(start)) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /**
     * Idles the main looper before each check so that answers posted from network threads are
     * delivered, and sleeps 20 ms between checks, failing after 20 s; the condition is tested
     * before the deadline, so one met at the last moment still passes.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(20);
        }
    }
}
