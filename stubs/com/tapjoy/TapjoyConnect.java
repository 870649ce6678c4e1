/* Stand-in for the Tapjoy SDK's TapjoyConnect (the real SDK is not available): connecting always
 * succeeds; the points balance lives in memory, starts at 0 and only grows through awardTapPoints(),
 * which tests call in place of a completed offer; showOffers() opens the stand-in TJCOffersWebView. */
package com.tapjoy;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Hashtable;

/**
 * Connecting replaces one static instance. getTapPoints, spendTapPoints and showOffers call their
 * notifier before returning, on the caller's thread, whereas the real SDK answers after a server
 * round trip.
 */
public class TapjoyConnect {
    private static final String TAG = "TapjoyConnect";
    private static final String CURRENCY = "Points";

    private static TapjoyConnect instance;

    private final Context context;
    private int balance = 0;
    private TapjoyEarnedPointsNotifier earnedPointsNotifier;

    private TapjoyConnect(Context context) {
        this.context = context;
    }

    public static void requestTapjoyConnect(Context context, String appId, String secretKey,
                                            Hashtable<String, Object> flags, TapjoyConnectNotifier notifier) {
        Log.d(TAG, "requestTapjoyConnect " + appId + " " + flags);
        instance = new TapjoyConnect(context);
        if (notifier != null) {
            notifier.connectSuccess();
        }
    }

    public static TapjoyConnect getTapjoyConnectInstance() {
        return instance;
    }

    public void enableDisplayAdAutoRefresh(boolean enable) {
        Log.d(TAG, "enableDisplayAdAutoRefresh " + enable);
    }

    public void appResume() {
        Log.d(TAG, "appResume");
    }

    public void appPause() {
        Log.d(TAG, "appPause");
    }

    public void setEarnedPointsNotifier(TapjoyEarnedPointsNotifier notifier) {
        Log.d(TAG, "setEarnedPointsNotifier");
        earnedPointsNotifier = notifier;
    }

    /**
     * The notifier is dropped, so no view callbacks ever come, unlike the real SDK, which reports
     * its views opening and closing.
     */
    public void setTapjoyViewNotifier(TapjoyViewNotifier notifier) {
        Log.d(TAG, "setTapjoyViewNotifier");
    }

    public void setVideoNotifier(TapjoyVideoNotifier notifier) {
        Log.d(TAG, "setVideoNotifier");
    }

    public void getTapPoints(TapjoyNotifier notifier) {
        Log.d(TAG, "getTapPoints " + balance);
        notifier.getUpdatePoints(CURRENCY, balance);
    }

    public void spendTapPoints(int amount, TapjoySpendPointsNotifier notifier) {
        if (amount < 0 || amount > balance) {
            Log.d(TAG, "spendTapPoints " + amount + " failed, balance " + balance);
            notifier.getSpendPointsResponseFailed("Cannot spend " + amount + ", balance is " + balance);
            return;
        }
        balance -= amount;
        Log.d(TAG, "spendTapPoints " + amount + " balance " + balance);
        notifier.getSpendPointsResponse(CURRENCY, balance);
    }

    public void showOffers(TapjoyOffersNotifier notifier) {
        Log.d(TAG, "showOffers");
        Intent intent = new Intent(context, TJCOffersWebView.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.d(TAG, "showOffers failed " + e.getMessage());
            notifier.getOffersResponseFailed(String.valueOf(e.getMessage()));
            return;
        }
        notifier.getOffersResponse();
    }

    /** For tests only (nothing in the app calls it): adds points as a completed offer would. */
    public void awardTapPoints(int amount) {
        balance += amount;
        Log.d(TAG, "awardTapPoints " + amount + " balance " + balance);
        if (earnedPointsNotifier != null) {
            earnedPointsNotifier.earnedTapPoints(amount);
        }
    }
}
