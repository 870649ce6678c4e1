/* Stand-in for the adcrops SDK's AdcViewListActivity (the real SDK is not available): a plain activity
 * whose only content is a TextView in place of the ad list. */
package net.adcrops.sdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

public class AdcViewListActivity extends Activity {
    private static final String TAG = "AdcViewListActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        TextView text = new TextView(this);
        text.setText("adcrops ad list (stand-in)");
        setContentView(text);
    }
}
