/*
 * Callback contract reporting ad load success, load failure, taps and window detachment.
 */
package com.nordelin.ad;

public interface AdListener {
    public void adLoadSucceeded(AdResult result);
    public void adDidTap(AdResult result);
    public void failedToReceiveAd(AdResult result);
	public void detachedFromWindow(AdResult result);
}
