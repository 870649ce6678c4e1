/* Stand-in for the AdStir SDK's AdstirView (the real SDK is not available): a plain, empty LinearLayout
 * (so setGravity works); the constructor only logs the media code and spot. */
package com.ad_stir;

import android.content.Context;
import android.util.Log;
import android.widget.LinearLayout;

public class AdstirView extends LinearLayout {
    private static final String TAG = "AdstirView";

    public AdstirView(Context context, String mediaCode, int spot) {
        // Unlike AdStir's, loads no ad.
        super(context);
        Log.d(TAG, "new AdstirView " + mediaCode + " " + spot);
    }
}
