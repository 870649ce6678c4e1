/*
 * Sends one Flurry analytics event named GameCount, with the count as the string parameter
 * "count", after logging the call at verbose level.
 */
package jp.co.velsavex.Advertising.Providers;

import android.util.Log;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class FlurryHelper {
    private static final String TAG = "FlurryHelper";

    static public void reportGameCountToFlurry(int count) {
        Log.v(TAG, "reportGameCountToFlurry() count:" + count);
        Map<String, String> params = new HashMap<String, String>();
        params.put("count", Integer.toString(count));
        FlurryAgent.logEvent("GameCount", params);
    }
}
