/* Stand-in for the AMoAd SDK's AMoAdSdk (the real SDK is not available): sendUUID() only logs. */
package com.amoad.amoadsdk;

import android.app.Activity;
import android.util.Log;

public class AMoAdSdk {
    private static final String TAG = "AMoAdSdk";

    public static void sendUUID(Activity activity) {
        Log.d(TAG, "sendUUID " + activity.getClass().getName());
    }
}
