package com.nordelin.ad;

/**
 * Runs the periodic progress update of AdActivity
 */
final class ProgressTicker implements Runnable {

	private AdActivity activity;

	ProgressTicker(AdActivity a) {
		this.activity = a;
	}

	@Override
	public final void run() {
		// Runs one progress update per post; the ticker never reposts itself.
		activity.updateProgress();
	}
}
