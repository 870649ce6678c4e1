/* Example of the bundled com.nordelin.ad SDK, which the game does not call: an activity holding an AdView
 * in icon mode for an app id, with an AdListener printing what it receives; adStart() is called as an app
 * would. Run it with the runner's step "example adview [APPID]" (see README). */
package examples;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.nordelin.ad.AdListener;
import com.nordelin.ad.AdResult;
import com.nordelin.ad.AdView;

public class AdViewExample extends Activity {
    public static final String EXTRA_APP_ID = "appId";

    private AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        adView = new AdView(this, getIntent().getStringExtra(EXTRA_APP_ID), true);
        adView.setAdListener(new AdListener() {
            public void adLoadSucceeded(AdResult result) {
                System.out.println("AdListener.adLoadSucceeded: " + result);
            }

            public void adDidTap(AdResult result) {
                System.out.println("AdListener.adDidTap: " + result);
            }

            public void failedToReceiveAd(AdResult result) {
                System.out.println("AdListener.failedToReceiveAd: " + result);
            }

            public void detachedFromWindow(AdResult result) {
                System.out.println("AdListener.detachedFromWindow: " + result);
            }
        });
        root.addView(adView);
        setContentView(root);
        adView.adStart();
    }

    @Override
    protected void onDestroy() {
        adView.stop();
        super.onDestroy();
    }
}
