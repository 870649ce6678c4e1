/* Stand-in for the i-mobile SDK's ImobileSdkAdListener (the real SDK is not available): an abstract
 * class with empty callbacks, so callers override only the ones they need. */
package jp.co.imobile.sdkads.android;

public abstract class ImobileSdkAdListener {
    public void onAdReadyCompleted() {
    }

    public void onAdShowCompleted() {
    }

    public void onAdCliclkCompleted() {
    }

    public void onAdCloseCompleted() {
    }

    public void onFailed(FailNotificationReason reason) {
    }
}
