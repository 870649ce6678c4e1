/* Stand-in for the adcrops SDK's AdcController (the real SDK is not available): initialize() always
 * succeeds and logs; after it isInstance() is true. */
package net.adcrops.sdk;

import android.app.Activity;
import android.util.Log;

import net.adcrops.sdk.exception.AdcSecurityException;

public class AdcController {
    private static final String TAG = "AdcController";

    private static boolean initialized = false;

    public static void initialize(Activity activity) throws AdcSecurityException {
        Log.d(TAG, "initialize " + activity.getClass().getName());
        initialized = true;
    }

    public static boolean isInstance() {
        Log.d(TAG, "isInstance " + initialized);
        return initialized;
    }
}
