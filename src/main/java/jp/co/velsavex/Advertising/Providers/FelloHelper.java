/*
 * Connects the Konect notification SDK to the activity lifecycle. doOnCreate initializes it with a
 * callback object and sets up notifications. doOnResume hands the launching intent to the SDK. The
 * remaining two methods schedule and cancel local notifications by label.
 */
package jp.co.velsavex.Advertising.Providers;

import android.app.Activity;
import android.util.Log;

import com.unicon_ltd.konect.sdk.IKonectNotificationsCallback;
import com.unicon_ltd.konect.sdk.KonectNotificationsAPI;

import java.util.Date;

public class FelloHelper {
    
    private static final String TAG = "FelloHelper";
    
    static public void doOnCreate(final Activity activity) {
        Log.v(TAG, "doOnCreate()");

            final IKonectNotificationsCallback handler = new FelloHelperNotificationsCallback ();
            KonectNotificationsAPI.initialize (activity, handler);
            KonectNotificationsAPI.setupNotifications ();
    }

    static public void doOnResume(final Activity activity) {
        Log.v(TAG, "doOnResume()");

        // getIntent() returns the intent that started the activity, unless setIntent has replaced
        // it, so a notification tap is processed on the next resume.
        KonectNotificationsAPI.processIntent (activity.getIntent());
    }

    
    static public void showFelloLocalNotification(String message, int interval, String label){
        Log.d(TAG, "showFelloLocalNotification() label:" + label);
        // The interval is in seconds. Multiplying by 1000L keeps the math in long, which avoids
        // int overflow. An interval of 3600 schedules the notification one hour after the current
        // time.
        KonectNotificationsAPI.scheduleLocalNotification(message, new Date(System.currentTimeMillis() + interval * 1000L),  label);
    }
    
    /**
     * The label must match the one given to showFelloLocalNotification for the same notification.
     */
    static public void cancelFelloLocalNotification(String label){
        Log.d(TAG, "cancelFelloLocalNotification() label:" + label);
        KonectNotificationsAPI.cancelLocalNotification(label);
    }

}
