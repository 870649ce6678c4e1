/* Stand-in for the Tapjoy SDK's TapjoyNotifier (the real SDK is not available): told the balance by
 * TapjoyConnect.getTapPoints(). */
package com.tapjoy;

public interface TapjoyNotifier {
    void getUpdatePoints(String currencyName, int pointTotal);

    void getUpdatePointsFailed(String error);
}
