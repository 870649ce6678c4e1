/* Stand-in for the Tapjoy SDK's TapjoyOffersNotifier (the real SDK is not available): told by
 * TapjoyConnect.showOffers() whether the offer wall opened. */
package com.tapjoy;

public interface TapjoyOffersNotifier {
    void getOffersResponse();

    void getOffersResponseFailed(String errorString);
}
