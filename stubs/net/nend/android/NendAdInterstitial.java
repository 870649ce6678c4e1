/* Stand-in for the nend SDK's NendAdInterstitial (the real SDK is not available): loadAd() remembers
 * the spot; showAd() shows a StandInAd dialog for it, showFinishAd() one that finishes the activity
 * when it is closed, as the real finish ad does. */
package net.nend.android;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import standin.StandInAd;

public class NendAdInterstitial {
    private static final String TAG = "NendAdInterstitial";
    private static final String NETWORK = "nend";

    private static int loadedSpotId = 0;

    public static void loadAd(Context context, String apiKey, int spotId) {
        Log.d(TAG, "loadAd " + spotId + " apiKey=" + apiKey);
        loadedSpotId = spotId;
    }

    public static void showAd(Activity activity) {
        Log.d(TAG, "showAd " + loadedSpotId);
        StandInAd.show(activity, NETWORK, String.valueOf(loadedSpotId), null);
    }

    public static void showFinishAd(final Activity activity) {
        Log.d(TAG, "showFinishAd " + loadedSpotId);
        DialogInterface.OnDismissListener finish = new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                Log.d(TAG, "finish " + activity.getClass().getName());
                activity.finish();
            }
        };
        StandInAd.show(activity, NETWORK, String.valueOf(loadedSpotId), finish);
    }
}
