/* Stand-in for the Tapjoy SDK's TapjoyConnectNotifier (the real SDK is not available): told by
 * TapjoyConnect.requestTapjoyConnect() whether connecting worked. */
package com.tapjoy;

public interface TapjoyConnectNotifier {
    void connectSuccess();

    void connectFail();
}
