/* Stand-in for the Tapjoy SDK's TapjoyEarnedPointsNotifier (the real SDK is not available): told by
 * TapjoyConnect when points are awarded. */
package com.tapjoy;

public interface TapjoyEarnedPointsNotifier {
    void earnedTapPoints(int amount);
}
