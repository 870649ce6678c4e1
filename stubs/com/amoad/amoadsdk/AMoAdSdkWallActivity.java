/* Stand-in for the AMoAd SDK's AMoAdSdkWallActivity (the real SDK is not available): a plain page saying it is the AMoAd app wall. */
package com.amoad.amoadsdk;

import standin.StandInActivity;

public class AMoAdSdkWallActivity extends StandInActivity {
    public AMoAdSdkWallActivity() {
        super("AMoAd app wall");
    }
}
