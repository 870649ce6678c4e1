/* Stand-in for the AdStir SDK's AdstirTerminate (the real SDK is not available): init() only logs. */
package com.ad_stir;

import android.app.Activity;
import android.util.Log;

public class AdstirTerminate {
    private static final String TAG = "AdstirTerminate";

    public static void init(Activity activity) {
        Log.d(TAG, "init " + activity.getClass().getName());
    }
}
