/* Stand-in for the Tapjoy SDK's TapjoySpendPointsNotifier (the real SDK is not available): told the
 * new balance by TapjoyConnect.spendTapPoints(), or why it failed. */
package com.tapjoy;

public interface TapjoySpendPointsNotifier {
    void getSpendPointsResponse(String currencyName, int pointTotal);

    void getSpendPointsResponseFailed(String error);
}
