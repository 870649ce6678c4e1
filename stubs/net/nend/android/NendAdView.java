/* Stand-in for the nend SDK's NendAdView (the real SDK is not available): a plain, empty view;
 * loadAd() only logs. */
package net.nend.android;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

public class NendAdView extends FrameLayout {
    private static final String TAG = "NendAdView";

    private final int spotId;

    public NendAdView(Context context, int spotId, String apiKey) {
        super(context);
        Log.d(TAG, "new NendAdView " + spotId + " apiKey=" + apiKey);
        this.spotId = spotId;
    }

    public void loadAd() {
        Log.d(TAG, "loadAd " + spotId);
    }
}
