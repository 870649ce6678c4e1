/* Shared base of the stand-in SDK activities (AMoAd's app wall, adcrops' ad list, Tapjoy's offer wall; the real SDKs
 * are not available): a plain page whose only content is a TextView naming what it stands in for. */
package standin;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

public class StandInActivity extends Activity {
    private final String page;

    protected StandInActivity(String page) {
        this.page = page;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(getClass().getSimpleName(), "onCreate");
        // Only a label is shown here; no offers are loaded, unlike the real wall page it stands in
        // for.
        TextView text = new TextView(this);
        text.setText(page + " (stand-in)");
        setContentView(text);
    }
}
