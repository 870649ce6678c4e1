/* Stand-in for the i-mobile SDK's ImobileSdkAd (the real SDK is not available): registering, starting
 * and stopping spots only logs and keeps their state; a full-screen ad is a StandInAd dialog, an
 * inline ad a plain TextView naming the spot, added to the given layout. */
package jp.co.imobile.sdkads.android;

import android.app.Activity;
import android.content.DialogInterface;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import standin.StandInAd;

/**
 * Spot states and listeners sit in static maps shared by every activity until activityDestory
 * clears both. No ad is ever loaded, so onAdReadyCompleted and onFailed are never called, whereas
 * the real SDK reports loading through them.
 */
public class ImobileSdkAd {
    private static final String TAG = "ImobileSdkAd";
    private static final String NETWORK = "i-mobile";

    /** Registered spots: spot id -> started. */
    private static final Map<String, Boolean> spots = new HashMap<String, Boolean>();
    private static final Map<String, ImobileSdkAdListener> listeners =
            new HashMap<String, ImobileSdkAdListener>();

    public static void registerSpotFullScreen(Activity activity, String publisherId, String mediaId,
                                                  String spotId) {
        Log.d(TAG, "registerSpotFullScreen " + spotId + " publisher=" + publisherId + " media=" + mediaId);
        spots.put(spotId, Boolean.FALSE);
    }

    public static void registerSpotInline(Activity activity, String publisherId, String mediaId,
                                              String spotId) {
        Log.d(TAG, "registerSpotInline " + spotId + " publisher=" + publisherId + " media=" + mediaId);
        spots.put(spotId, Boolean.FALSE);
    }

    public static void start(String spotId) {
        Log.d(TAG, "start " + spotId);
        spots.put(spotId, Boolean.TRUE);
    }

    public static void startAll() {
        Log.d(TAG, "startAll");
        for (Map.Entry<String, Boolean> spot : spots.entrySet()) {
            spot.setValue(Boolean.TRUE);
        }
    }

    public static void stopAll() {
        Log.d(TAG, "stopAll");
        for (Map.Entry<String, Boolean> spot : spots.entrySet()) {
            spot.setValue(Boolean.FALSE);
        }
    }

    public static void activityDestory() {
        Log.d(TAG, "activityDestory");
        spots.clear();
        listeners.clear();
    }

    public static void setImobileSdkAdListener(String spotId, ImobileSdkAdListener listener) {
        Log.d(TAG, "setImobileSdkAdListener " + spotId);
        listeners.put(spotId, listener);
    }

    /** True when the spot is registered and started. */
    public static boolean isShowAd(String spotId) {
        // A started spot counts as ready here; the real SDK answers true only once an ad has
        // loaded.
        boolean started = Boolean.TRUE.equals(spots.get(spotId));
        Log.d(TAG, "isShowAd " + spotId + " " + started);
        return started;
    }

    public static void showAd(Activity activity, String spotId) {
        Log.d(TAG, "showAd " + spotId);
        ImobileSdkAdListener listener = listeners.get(spotId);
        showClosable(activity, spotId, listener);
        if (listener != null) {
            listener.onAdShowCompleted();
        }
    }

    public static void showAdForce(Activity activity, String spotId, ImobileSdkAdListener listener) {
        Log.d(TAG, "showAdForce " + spotId);
        showClosable(activity, spotId, listener);
    }

    /** A dialog in place of the full-screen ad; closing it calls the listener's onAdCloseCompleted. */
    private static void showClosable(Activity activity, String spotId, final ImobileSdkAdListener listener) {
        StandInAd.show(activity, NETWORK, spotId, new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                if (listener != null) {
                    listener.onAdCloseCompleted();
                }
            }
        });
    }

    /**
     * The params are ignored, and one plain text view is added in place of the icon row they
     * describe.
     */
    public static void showAd(Activity activity, String spotId, ViewGroup layout, ImobileIconParams params) {
        Log.d(TAG, "showAd " + spotId + " icons");
        addPlainView(activity, spotId, layout);
    }

    public static void showAd(Activity activity, String spotId, ViewGroup layout) {
        Log.d(TAG, "showAd " + spotId + " inline");
        addPlainView(activity, spotId, layout);
    }

    private static void addPlainView(Activity activity, String spotId, ViewGroup layout) {
        TextView view = new TextView(activity);
        view.setText(NETWORK + " " + spotId);
        layout.addView(view);
    }
}
