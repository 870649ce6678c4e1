/* Stand-in for the adcrops SDK's AdcViewListActivity (the real SDK is not available): a plain page saying it is the adcrops ad list. */
package net.adcrops.sdk.activity;

import standin.StandInActivity;

public class AdcViewListActivity extends StandInActivity {
    public AdcViewListActivity() {
        super("adcrops ad list");
    }
}
