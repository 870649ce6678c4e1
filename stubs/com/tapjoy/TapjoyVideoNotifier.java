/* Stand-in for the Tapjoy SDK's TapjoyVideoNotifier (the real SDK is not available): video callbacks;
 * the stand-in plays no videos, so it is only kept, never called. */
package com.tapjoy;

public interface TapjoyVideoNotifier {
    void videoStart();

    void videoError(int statusCode);

    void videoComplete();
}
