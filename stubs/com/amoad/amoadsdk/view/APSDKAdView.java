/* Stand-in for the AMoAd SDK's APSDKAdView (the real SDK is not available): a plain, empty view;
 * the constructor only logs the app key, icon count and parameters. */
package com.amoad.amoadsdk.view;

import android.app.Activity;
import android.util.Log;
import android.widget.FrameLayout;

import java.util.HashMap;

public class APSDKAdView extends FrameLayout {
    private static final String TAG = "APSDKAdView";

    public APSDKAdView(Activity activity, String appKey, int icons, HashMap<String, String> params) {
        super(activity);
        Log.d(TAG, "new APSDKAdView " + appKey + " icons=" + icons + " " + params);
    }
}
