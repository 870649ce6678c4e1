/*
 * Checks the points shared between the game's apps: VelsavexPointsUtils reads and writes a count
 * for an app name through that app's content provider, keeping it within 0 to 9999. Tapjoy points
 * awarded to the game are moved into the other app's provider, with a dialog naming the amount. A
 * test-only provider registered under the other app's authority records the decoded value written
 * to it.
 */
package jp.co.velsavex.VelsavexPoints;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.tapjoy.TJCOffersWebView;
import com.tapjoy.TapjoyConnect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import jp.co.velsavex.Advertising.Providers.TapJoyHelper;
import jp.co.velsavex.NinjaPingPong.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class VelsavexPointsTest {
    private static final String APP = "NinjaPingPong";
    private static final String BIRDMAN2 = "BirdMan2";

    /**
     * Robolectric gives each test a new application, so points start unset in every test.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aNewInstallReadsZeroAndSetPointsAreReadBack() {
        assertEquals(0, VelsavexPointsUtils.getVelsavexPoints(app, APP));

        VelsavexPointsUtils.setVelsavexPoints(app, APP, 120);

        assertEquals(120, VelsavexPointsUtils.getVelsavexPoints(app, APP));
    }

    @Test
    public void pointsAreKeptBetweenZeroAnd9999() {
        // 10000 is stored as 9999, and -5 as 0.
        VelsavexPointsUtils.setVelsavexPoints(app, APP, 10000);
        assertEquals(9999, VelsavexPointsUtils.getVelsavexPoints(app, APP));

        VelsavexPointsUtils.setVelsavexPoints(app, APP, -5);
        assertEquals(0, VelsavexPointsUtils.getVelsavexPoints(app, APP));
    }

    @Test
    public void anAppWithoutAProviderReadsZeroAndWritingToItChangesNothing() {
        VelsavexPointsUtils.setVelsavexPoints(app, APP, 30);

        // No provider answers for NoSuchApp, so the write is dropped and the read gives 0, while
        // NinjaPingPong's 30 stays untouched.
        VelsavexPointsUtils.setVelsavexPoints(app, "NoSuchApp", 500);

        assertEquals(0, VelsavexPointsUtils.getVelsavexPoints(app, "NoSuchApp"));
        assertEquals(30, VelsavexPointsUtils.getVelsavexPoints(app, APP));
    }

    @Test
    public void tapjoyPointsAreSpentIntoBirdMan2sPointsWithADialog() {
        Robolectric.setupActivity(MainActivity.class);
        // The provider is registered under the authority built from BirdMan2's name, where the
        // points code writes BirdMan2's count.
        BirdMan2Provider birdMan2 = Robolectric.buildContentProvider(BirdMan2Provider.class)
                .create("jp.co.velsavex." + BIRDMAN2 + ".VelsavexPoints.provider").get();

        TapjoyConnect.getTapjoyConnectInstance().awardTapPoints(50);
        // The award is handled by posted work, so the looper is idled before checking.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("50Pt無料でGet！", dialogMessage());
        // The 50 points land in BirdMan2's count and the Tapjoy total reported afterwards is 0, so
        // they were spent out of Tapjoy.
        assertEquals(50, birdMan2.points);
        TapJoyHelper.getTapPoints();
        assertTrue(logged("pointTotal: 0"));

        TapjoyConnect.getTapjoyConnectInstance().awardTapPoints(30);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("30Pt無料でGet！", dialogMessage());
        // The next award adds to the count read back from the provider: 50 plus 30 gives 80.
        assertEquals(80, birdMan2.points);
    }

    @Test
    public void showOffersWallOpensTheOfferWall() {
        Robolectric.setupActivity(MainActivity.class);

        TapJoyHelper.showOffersWall();

        // The wall is started on the application, not the activity, so the application's queue is
        // the one checked.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(TJCOffersWebView.class.getName(), started.getComponent().getClassName());
        assertTrue(logged("wall is showing:"));
    }

    private String dialogMessage() {
        TextView message = ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message);
        return message.getText().toString();
    }

    /**
     * Needs an exact message match, unlike a contains test.
     */
    private boolean logged(String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TapJoyHelper")) {
            if (item.msg.equals(message)) {
                return true;
            }
        }
        return false;
    }

    /**
     * BirdMan2's own VelsavexPointsProvider (another app): its copy decodes with its own name. The project's
     * provider matches only NinjaPingPong's authority, so it cannot stand in for it.
     */
    public static class BirdMan2Provider extends ContentProvider {
        /**
         * Last value written, starting at 0; query returns it.
         */
        int points;

        public boolean onCreate() {
            return true;
        }

        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // One row with one value, so the caller's projection must name exactly one column or
            // MatrixCursor rejects the row.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[] {points});
            return cursor;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // Decodes the value extra with BirdMan2's name and parses it as an int, reporting one
            // row updated whatever the uri or selection; a non-numeric result throws
            // NumberFormatException.
            points = Integer.parseInt(VelsavexPointsCrypto.decode(BIRDMAN2, values.getAsString("value")));
            return 1;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public String getType(Uri uri) {
            return null;
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }
    }
}
