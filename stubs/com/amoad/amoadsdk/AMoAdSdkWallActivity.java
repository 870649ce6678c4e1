/* Stand-in for the AMoAd SDK's AMoAdSdkWallActivity (the real SDK is not available): a plain activity
 * whose only content is a TextView saying it is the AMoAd app wall. */
package com.amoad.amoadsdk;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

public class AMoAdSdkWallActivity extends Activity {
    private static final String TAG = "AMoAdSdkWallActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        TextView text = new TextView(this);
        text.setText("AMoAd app wall (stand-in)");
        setContentView(text);
    }
}
