/* Stand-in for the Tapjoy SDK's TJCOffersWebView (the real SDK is not available): a plain page saying it is the Tapjoy offer wall. */
package com.tapjoy;

import standin.StandInActivity;

public class TJCOffersWebView extends StandInActivity {
    public TJCOffersWebView() {
        super("Tapjoy offer wall");
    }
}
