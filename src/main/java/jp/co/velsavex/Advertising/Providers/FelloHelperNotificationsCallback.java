/*
 * Receives the SDK's callback when the app is launched from a notification, and only logs the id
 * and message; the JSON data is not read.
 */
package jp.co.velsavex.Advertising.Providers;

import android.util.Log;

import com.unicon_ltd.konect.sdk.IKonectNotificationsCallback;

import org.json.JSONObject;

public class FelloHelperNotificationsCallback implements IKonectNotificationsCallback  {
    private static final String TAG = "FelloHelperNotificationsCallback";
    
    @Override
    public void onLaunchFromNotification(final String id, final String message, final JSONObject data) {
        Log.v(TAG, "Notification detected :: id:" + id + " message:" + message);
    }
}
