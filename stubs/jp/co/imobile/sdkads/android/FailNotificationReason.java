/* Stand-in for the i-mobile SDK's FailNotificationReason (the real SDK is not available): a plain enum;
 * the stand-in never fails, so no value is ever reported. */
package jp.co.imobile.sdkads.android;

public enum FailNotificationReason {
    UNKNOWN,
    NETWORK
}
