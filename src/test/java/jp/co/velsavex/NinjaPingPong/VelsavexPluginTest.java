/*
 * Drives VelsavexPlugin calls against a Robolectric MainActivity and checks what reaches the user:
 * ad views in the window, dialogs, started intents, scheduled alarms and log lines. Each test sets
 * up a fresh activity and then calls a new plugin instance built with no arguments, so the plugin
 * must reach that activity on its own. The helpers walk the decor view tree for visible ads, read
 * the latest alert dialog, pop started intents from the shadow queue and count log entries by tag
 * and substring. Steps whose effects are posted idle the main looper, and one ad is awaited in
 * real time because its dialog comes up later.
 */
package jp.co.velsavex.NinjaPingPong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.ad_stir.AdstirView;
import com.amoad.amoadsdk.AMoAdSdkWallActivity;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.games.Games;
import com.tapjoy.TJCOffersWebView;
import com.unicon_ltd.konect.sdk.KonectNotificationsAPI;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import jp.co.velsavex.Advertising.Providers.HouseAdIconRowHelper;
import jp.co.velsavex.GameService.GameHelper;
import jp.co.velsavex.GameService.GameServiceHelper;

import net.adcrops.sdk.activity.AdcViewListActivity;
import net.nend.android.NendAdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class VelsavexPluginTest {
    /**
     * URL the title icon row's web view loads; adsShown reports a web view by its last loaded URL,
     * so this is how the icon row appears in the expected lists.
     */
    private static final String ICONS_URL = "http://appcatalog.example/housead/icons.html";
    /**
     * Text of the i-mobile icon view; adsShown reports such a TextView by its whole text, which
     * must start with i-mobile.
     */
    private static final String IMOBILE_ICONS = "i-mobile IMOBILE_ICON_SPOT_ID_TITLE";
    /**
     * URL the house-ad web view loads for the promoted app whose package the house-ad test later
     * installs.
     */
    private static final String HOUSE_AD_URL = "http://appcatalog.example/housead/birdman2.html";
    /**
     * Store link that every shared text is expected to end with or carry.
     */
    private static final String STORE_LINK = "https://play.google.com/store/apps/details?id=jp.co.velsavex.NinjaPingPong";

    @Test
    public void launchUrlJPNOpensTheJapaneseAppInfoPage() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        VelsavexPlugin plugin = new VelsavexPlugin();

        plugin.launchUrlJPN();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("http://appcatalog.example/appinfo/appinfo_simple.html", started.getDataString());
    }

    @Test
    public void eachSceneShowsOnlyItsAdsAndReusesItsLayout() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        VelsavexPlugin plugin = new VelsavexPlugin();
        // Every scene check walks the same decor view, so an ad left visible from an earlier scene
        // would show up in the next list.
        View decor = activity.getWindow().getDecorView();

        plugin.gotoTitle();
        assertEquals(Arrays.asList(ICONS_URL, IMOBILE_ICONS), adsShown(decor));
        plugin.gotoGame();
        assertEquals(Arrays.asList("AdStir"), adsShown(decor));
        plugin.gotoPause();
        assertEquals(Arrays.asList("nend"), adsShown(decor));
        // Opening help in the title scene hides every ad, and closing it brings back the title's
        // two icon ads.
        plugin.showHelpInTitle();
        assertEquals(Collections.emptyList(), adsShown(decor));
        plugin.hideHelpInTitle();
        assertEquals(Arrays.asList(ICONS_URL, IMOBILE_ICONS), adsShown(decor));
        // showIconAd(0) leaves only the AdStir banner, the same as the game scene.
        plugin.showIconAd(0);
        assertEquals(Arrays.asList("AdStir"), adsShown(decor));

        // gotoTitle and hideHelpInTitle both show the icon row, yet the inline spot is registered
        // only once, so the second showing reuses the layout the first one built.
        assertEquals(1, logsContaining("ImobileSdkAd", "registerSpotInline"));
    }

    @Test
    public void aRecreatedActivityShowsTheIconAdsAgain() {
        // setup runs create through resume; recreate then replaces this activity with a new one,
        // whose window must get its own icon ads.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        new VelsavexPlugin().gotoTitle();
        MainActivity recreated = controller.recreate().get();
        new VelsavexPlugin().gotoTitle();

        assertEquals(Arrays.asList(ICONS_URL, IMOBILE_ICONS), adsShown(recreated.getWindow().getDecorView()));
    }

    @Test
    public void optionalAdsComeInRankOrderThenWrap() throws InterruptedException {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        VelsavexPlugin plugin = new VelsavexPlugin();

        // Each call shows the ad at the next rank: i-mobile, nend, LiveAid, PopAd, the adcrops
        // list, the Tapjoy offer wall, then back to the first, so seven calls cover six ranks.
        plugin.showOptionalAd();
        assertEquals("i-mobile", dialogTitle());
        plugin.showOptionalAd();
        assertEquals("nend", dialogTitle());
        plugin.showOptionalAd();
        // The LiveAid dialog is not up right after the call, so the loop idles the main looper
        // every 20 ms for at most 5 s until it appears; on timeout the assert below fails.
        long end = System.currentTimeMillis() + 5000;
        while (!"LiveAid".equals(dialogTitle()) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("LiveAid", dialogTitle());
        plugin.showOptionalAd();
        assertEquals(1, logsContaining("PopAdHelper", "Showing PopAd"));
        plugin.showOptionalAd();
        // nextStarted pops the intent queue, so each check sees only the activity that this call
        // started.
        assertEquals(AdcViewListActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        plugin.showOptionalAd();
        assertEquals(TJCOffersWebView.class.getName(), nextStarted(activity).getComponent().getClassName());
        plugin.showOptionalAd();
        // The seventh call wraps back to rank 0.
        assertEquals("i-mobile", dialogTitle());
    }

    @Test
    public void closingTheExitAdFinishesTheActivity() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        VelsavexPlugin plugin = new VelsavexPlugin();

        plugin.showExitAd();
        assertEquals("i-mobile", dialogTitle());
        // The exit ad uses the i-mobile dialog, and the activity keeps running until its positive
        // button is clicked.
        assertFalse(activity.isFinishing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets any work posted by the click run before finishing is checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.isFinishing());
    }

    @Test
    public void appliPromotionOpensTheAMoAdWall() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        new VelsavexPlugin().showAppliPromotion();

        assertEquals(AMoAdSdkWallActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
    }

    @Test
    public void houseAdShowsHidesAndClosesUnlessThePromotedAppIsInstalled() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        VelsavexPlugin plugin = new VelsavexPlugin();
        View decor = activity.getWindow().getDecorView();

        // showGenuineAd(1) shows the house ad and showGenuineAd(0) hides it; clicking the close
        // button, the first Button find meets in the tree, hides it too.
        plugin.showGenuineAd(1);
        assertEquals(Arrays.asList(HOUSE_AD_URL), adsShown(decor));
        plugin.showGenuineAd(0);
        assertEquals(Collections.emptyList(), adsShown(decor));
        plugin.showGenuineAd(1);
        find(decor, Button.class).performClick();
        assertEquals(Collections.emptyList(), adsShown(decor));

        // The promoted app's package is installed before a new activity is set up, so that
        // activity starts with the package present and showGenuineAd(1) must then show nothing.
        PackageInfo promoted = new PackageInfo();
        promoted.packageName = "jp.co.velsavex.BirdMan2";
        promoted.applicationInfo = new ApplicationInfo();
        promoted.applicationInfo.packageName = promoted.packageName;
        shadowOf(activity.getPackageManager()).installPackage(promoted);
        activity = Robolectric.setupActivity(MainActivity.class);
        new VelsavexPlugin().showGenuineAd(1);
        assertEquals(Collections.emptyList(), adsShown(activity.getWindow().getDecorView()));
    }

    @Test
    public void houseAdLinksWithoutAHostOpenOutsideTheApp() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // find returns the first WebView in depth-first order, which is the house ad; the icon
        // row's web view comes from HouseAdIconRowHelper.
        WebView houseAd = find(activity.getWindow().getDecorView(), WebView.class);

        for (WebView ad : Arrays.asList(houseAd, HouseAdIconRowHelper.getWebView(activity))) {
            // A link with a host returns false, so the web view loads it itself; a hostless mailto
            // link returns true and is started outside as an activity with the same data.
            assertFalse(shadowOf(ad).getWebViewClient().shouldOverrideUrlLoading(ad, ICONS_URL));
            assertTrue(shadowOf(ad).getWebViewClient().shouldOverrideUrlLoading(ad, "mailto:info@example.com"));
            assertEquals("mailto:info@example.com", nextStarted(activity).getDataString());
        }
    }

    @Test
    public void startedWithoutNetworkTheHouseAdNeverShows() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network before the activity is created makes the app start offline, so the
        // later showGenuineAd(1) has nothing to show.
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        new VelsavexPlugin().showGenuineAd(1);

        assertEquals(Collections.emptyList(), adsShown(activity.getWindow().getDecorView()));
    }

    @Test
    public void twitterAndSnsShareTheirTexts() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        VelsavexPlugin plugin = new VelsavexPlugin();

        // The first argument picks the wording: 1 gives the best-score text and 0 the plain score
        // text; the board name appears in neither.
        plugin.launchTwitter(1, 120, "board");
        assertEquals("My best score [120] in the Android game [Ninja PingPong] " + STORE_LINK + " #NinjaPingPong",
                sharedText(activity));
        plugin.launchTwitter(0, 80, "board");
        assertEquals("My score [80] in the Android game [Ninja PingPong] " + STORE_LINK + " #NinjaPingPong",
                sharedText(activity));
        // shareToSNS uses its own wording, with the hashtag before the store link.
        plugin.shareToSNS(50, "board");
        assertEquals("I just scored 50 in #NinjaPingPong " + STORE_LINK, sharedText(activity));
    }

    @Test
    public void gameCountGoesToFlurry() {
        Robolectric.setupActivity(MainActivity.class);

        // The count goes out as a GameCount event whose parameters log as {count=5}.
        new VelsavexPlugin().reportGameCountToFlurry(5);

        assertEquals(1, logsContaining("FlurryAgent", "logEvent GameCount {count=5}"));
    }

    @Test
    public void signedInRankingsSubmitTheScoreAndOpenTheLeaderboards() {
        // After setupActivity the game service is signed in, so the score is submitted to the main
        // leaderboard and the leaderboards open for a result.
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        VelsavexPlugin plugin = new VelsavexPlugin();

        plugin.rankingReportScore(300, 0);
        assertEquals(1, logsContaining("Games", "submitScore LEADERBOARD_MAIN_ID 300"));
        plugin.rankingLeaderBoard(0);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Games.Leaderboards.ACTION_VIEW_LEADERBOARDS, started.intent.getAction());
        assertEquals(7777, started.requestCode);
    }

    @Test
    public void beforeSignInRankingsAskForLoginAndTheLeaderboardStartsASignIn() {
        // Only create is run, so the start that connects the game service never happens and the
        // player is not signed in.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();
        VelsavexPlugin plugin = new VelsavexPlugin();

        plugin.rankingReportScore(300, 0);
        plugin.rankingLeaderBoard(0);

        // Both calls log that login is needed and neither submits nor opens anything; one sign-in
        // is still started and logs success.
        assertEquals(0, logsContaining("Games", "submitScore"));
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals(2, logsContaining("GameServiceHelper", "You have to login."));
        assertEquals(1, logsContaining("GameServiceHelper", "onSignInSucceeded"));
    }

    @Test
    public void aSignInNeedingResolutionOpensItAndCancellingItFailsTheSignIn() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        // Recent Android versions require a mutability flag on a PendingIntent; this one is the
        // resolution the failed connect carries.
        PendingIntent signIn = PendingIntent.getActivity(controller.get(), 0, new Intent("SIGN_IN"), PendingIntent.FLAG_IMMUTABLE);
        // The next connect fails with SIGN_IN_REQUIRED, so start, which connects, must launch this
        // resolution through an intent sender.
        GameServiceHelper.getApiClient().failNextConnect(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, signIn));

        controller.start();
        assertEquals(GameHelper.RC_RESOLVE, shadowOf(controller.get()).getLastIntentSenderRequest().requestCode);
        // Cancelling the resolution ends the attempt as a failed sign-in.
        controller.get().onActivityResult(GameHelper.RC_RESOLVE, Activity.RESULT_CANCELED, null);
        assertEquals(1, logsContaining("GameServiceHelper", "onSignInFailed"));
    }

    @Test
    public void felloNotificationIsScheduledReplacedCancelledAndReachesTheCallback() {
        Robolectric.setupActivity(MainActivity.class);
        VelsavexPlugin plugin = new VelsavexPlugin();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ALARM_SERVICE));

        // Both notifications use the id daily, so the second replaces the first: one alarm remains
        // and it carries the second message.
        plugin.showFelloLocalNotification("Come back!", 60, "daily");
        plugin.showFelloLocalNotification("Play again!", 120, "daily");
        assertEquals(1, alarms.getScheduledAlarms().size());
        // The alarm's PendingIntent holds the launch intent, which carries the message as an
        // extra.
        Intent launch = shadowOf(alarms.getScheduledAlarms().get(0).operation).getSavedIntent();
        assertEquals("Play again!", launch.getStringExtra(KonectNotificationsAPI.EXTRA_MESSAGE));

        // Launching MainActivity with that intent hands the id and message to the notifications
        // callback.
        Robolectric.buildActivity(MainActivity.class, launch).setup();
        assertEquals(1, logsContaining("FelloHelperNotificationsCallback", "id:daily message:Play again!"));

        // Cancelling by id removes the only alarm.
        plugin.cancelFelloLocalNotification("daily");
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void felloNotificationFiresTheGivenSecondsFromNow() {
        Robolectric.setupActivity(MainActivity.class);
        // now is read before the call, so trigger time minus now is at least the 60 s asked for;
        // the 1 s upper slack covers the time the call takes, giving a delay of 60000 to 60999 ms.
        long now = System.currentTimeMillis();

        new VelsavexPlugin().showFelloLocalNotification("Come back!", 60, "daily");

        long delay = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE))
                .getScheduledAlarms().get(0).triggerAtTime - now;
        assertTrue("delay " + delay, delay >= 60000 && delay < 61000);
    }

    // What the user sees of the ads: house-ad web views (their url), AdStir and nend views, i-mobile icons.
    private static List<String> adsShown(View view) {
        // Walks depth first in child order, so the list follows the tree order the tests compare
        // against.
        List<String> seen = new ArrayList<String>();
        // isShown is false when the view or any ancestor is hidden, so a hidden subtree adds
        // nothing.
        if (!view.isShown()) {
            return seen;
        }
        // An ad view is a leaf here: its children are not searched, and a ViewGroup is descended
        // into only when it is none of the ad types.
        if (view instanceof WebView) {
            seen.add(shadowOf((WebView) view).getLastLoadedUrl());
        } else if (view instanceof AdstirView) {
            seen.add("AdStir");
        } else if (view instanceof NendAdView) {
            seen.add("nend");
        } else if (view instanceof TextView && ((TextView) view).getText().toString().startsWith("i-mobile")) {
            seen.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                seen.addAll(adsShown(((ViewGroup) view).getChildAt(i)));
            }
        }
        return seen;
    }

    /**
     * Returns the first view of the type in depth-first order, testing the view itself before its
     * children, or null when there is none.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        // The instanceof test in the loop condition ends the loop at once for a leaf view.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Title of the most recent alert dialog, or null when none was shown; a dialog without a title
     * gives the string null.
     */
    private static String dialogTitle() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getTitle());
    }

    /**
     * Counts rather than just finds the entries for the tag whose message contains the text, so
     * tests can assert that something happened exactly once.
     */
    private static int logsContaining(String tag, String text) {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) {
                count++;
            }
        }
        return count;
    }

    /**
     * Robolectric removes the intent it returns, so each call yields the next started activity,
     * and null once the queue is empty.
     */
    private static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Fails unless the next started intent is ACTION_SEND, then returns its text extra.
     */
    private static String sharedText(Activity activity) {
        Intent sent = nextStarted(activity);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        return sent.getStringExtra(Intent.EXTRA_TEXT);
    }
}
