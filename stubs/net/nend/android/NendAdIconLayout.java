/* Stand-in for the nend SDK's NendAdIconLayout (the real SDK is not available): a plain, empty
 * LinearLayout (so setOrientation works); the title setters and loadAd() only log. */
package net.nend.android;

import android.content.Context;
import android.util.Log;
import android.widget.LinearLayout;

public class NendAdIconLayout extends LinearLayout {
    private static final String TAG = "NendAdIconLayout";

    private final int spotId;

    public NendAdIconLayout(Context context, int spotId, String apiKey, int icons) {
        super(context);
        Log.d(TAG, "new NendAdIconLayout " + spotId + " apiKey=" + apiKey + " icons=" + icons);
        this.spotId = spotId;
    }

    public void setTitleColor(int color) {
        Log.d(TAG, "setTitleColor " + spotId + " " + color);
    }

    public void setTitleVisible(boolean visible) {
        Log.d(TAG, "setTitleVisible " + spotId + " " + visible);
    }

    public void loadAd() {
        Log.d(TAG, "loadAd " + spotId);
    }
}
