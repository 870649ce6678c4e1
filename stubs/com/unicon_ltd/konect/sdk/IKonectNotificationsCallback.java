/* Stand-in for the Fello / Konect notifications SDK's callback interface (the SDK is not available). */
package com.unicon_ltd.konect.sdk;

import org.json.JSONObject;

public interface IKonectNotificationsCallback {
    void onLaunchFromNotification(String id, String message, JSONObject data);
}
