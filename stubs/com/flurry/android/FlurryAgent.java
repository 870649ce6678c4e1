/* Stand-in for the Flurry analytics SDK's FlurryAgent (its online service can't be reached): logEvent writes the
 * event and its parameters to the log instead of sending them. */
package com.flurry.android;

import android.util.Log;

import java.util.Map;

public final class FlurryAgent {
    private static final String TAG = "FlurryAgent";

    public static void logEvent(String eventId, Map<String, String> parameters) {
        // Unlike Flurry, sends nothing.
        Log.d(TAG, "logEvent " + eventId + " " + parameters);
    }
}
