/* Stand-in for the adcrops SDK's AdcConfig (the real SDK is not available): holds nothing; the
 * constructor only logs. */
package net.adcrops.sdk.config;

import android.util.Log;

public class AdcConfig {
    private static final String TAG = "AdcConfig";

    public AdcConfig() {
        Log.d(TAG, "new AdcConfig");
    }
}
