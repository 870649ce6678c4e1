/* Stand-in for the Fello / Konect notifications SDK's KonectNotificationsAPI (the SDK is not available): a local
 * notification is an AlarmManager alarm, one per label, that launches the app at the given time with the
 * notification's id (its label) and message; processIntent hands such a launch intent to the callback. */
package com.unicon_ltd.konect.sdk;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.util.Date;

import org.json.JSONObject;

public class KonectNotificationsAPI {
    private static final String TAG = "KonectNotificationsAPI";
    public static final String EXTRA_ID = "konect_notification_id";
    public static final String EXTRA_MESSAGE = "konect_notification_message";

    private static Context context;
    private static IKonectNotificationsCallback callback;

    public static void initialize(Activity activity, IKonectNotificationsCallback handler) {
        context = activity.getApplicationContext();
        callback = handler;
    }

    public static void setupNotifications() {
        Log.d(TAG, "setupNotifications");
    }

    public static void processIntent(Intent intent) {
        if (intent != null && intent.hasExtra(EXTRA_ID) && intent.hasExtra(EXTRA_MESSAGE)) {
            callback.onLaunchFromNotification(intent.getStringExtra(EXTRA_ID), intent.getStringExtra(EXTRA_MESSAGE), new JSONObject());
        }
    }

    public static void scheduleLocalNotification(String message, Date date, String label) {
        Log.d(TAG, "scheduleLocalNotification " + label + " at " + date.getTime() + ": " + message);
        alarmManager().set(AlarmManager.RTC_WAKEUP, date.getTime(), launchIntent(label, message));
    }

    public static void cancelLocalNotification(String label) {
        Log.d(TAG, "cancelLocalNotification " + label);
        PendingIntent pending = launchIntent(label, null);
        alarmManager().cancel(pending);
        pending.cancel();
    }

    private static AlarmManager alarmManager() {
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    // One PendingIntent per label: its data names the label, so a new one for the same label replaces the old.
    private static PendingIntent launchIntent(String label, String message) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        intent.setData(Uri.parse("konect://notification/" + Uri.encode(label)));
        intent.putExtra(EXTRA_ID, label);
        intent.putExtra(EXTRA_MESSAGE, message);
        return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
