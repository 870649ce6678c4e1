/* Stand-in for the Tapjoy SDK's TJEvent (the real SDK is not available): enablePreload() only logs;
 * send() logs and answers sendEventCompleted(this, false), as there is never any content. */
package com.tapjoy;

import android.content.Context;
import android.util.Log;

public class TJEvent {
    private static final String TAG = "TJEvent";

    private final String name;
    private final TJEventCallback callback;

    public TJEvent(Context context, String name, TJEventCallback callback) {
        Log.d(TAG, "new TJEvent '" + name + "'");
        this.name = name;
        this.callback = callback;
    }

    public void enablePreload(boolean preload) {
        Log.d(TAG, "enablePreload '" + name + "' " + preload);
    }

    public void send() {
        Log.d(TAG, "send '" + name + "'");
        if (callback != null) {
            callback.sendEventCompleted(this, false);
        }
    }
}
