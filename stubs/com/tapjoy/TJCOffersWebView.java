/* Stand-in for the Tapjoy SDK's TJCOffersWebView (the real SDK is not available): a plain activity
 * whose only content is a TextView saying it is the Tapjoy offer wall. */
package com.tapjoy;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

public class TJCOffersWebView extends Activity {
    private static final String TAG = "TJCOffersWebView";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        TextView text = new TextView(this);
        text.setText("Tapjoy offer wall (stand-in)");
        setContentView(text);
    }
}
