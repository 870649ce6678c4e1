/* Stand-in for the i-mobile SDK's ImobileIconParams (the real SDK is not available): the stand-in draws
 * no icons, so the setters only log the settings they get. */
package jp.co.imobile.sdkads.android;

import android.util.Log;

public class ImobileIconParams {
    private static final String TAG = "ImobileIconParams";

    public void setIconNumber(int iconNumber) {
        Log.d(TAG, "setIconNumber " + iconNumber);
    }

    public void setIconSize(int iconSize) {
        Log.d(TAG, "setIconSize " + iconSize);
    }

    public void setIconTitleEnable(boolean iconTitleEnable) {
        Log.d(TAG, "setIconTitleEnable " + iconTitleEnable);
    }

    public void setIconTitleFontColor(String iconTitleFontColor) {
        Log.d(TAG, "setIconTitleFontColor " + iconTitleFontColor);
    }
}
