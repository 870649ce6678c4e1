/* Stand-in for the Tapjoy SDK's TapjoyViewNotifier (the real SDK is not available): view callbacks;
 * the stand-in only keeps it and never calls it. */
package com.tapjoy;

public interface TapjoyViewNotifier {
    void viewWillOpen(int viewType);

    void viewWillClose(int viewType);

    void viewDidOpen(int viewType);

    void viewDidClose(int viewType);
}
