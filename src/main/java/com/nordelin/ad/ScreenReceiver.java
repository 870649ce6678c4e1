package com.nordelin.ad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Pauses the ad while the screen is off and resumes it when the screen comes on
 */
final class ScreenReceiver extends BroadcastReceiver {
	private AdView view;

	ScreenReceiver(AdView parent) {
		this.view = parent;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
			view.pausePlayback();
		} else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
			view.resumePlayback();
		}
	}
}
