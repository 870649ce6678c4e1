/*
 * Switches the ad activity to full screen when its video is touched: on finger lift the video is
 * stretched to fill its parent, the screen locks to landscape and the status bar is hidden.
 */
package com.nordelin.ad;

import android.content.pm.ActivityInfo;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

/**
 * Touch to go fullscreen
 */
final class FullscreenTouchListener implements View.OnTouchListener {

	/**
	 * Sets full screen mode for ad activity
	 */
	private AdActivity activity;

	FullscreenTouchListener(AdActivity a) {
		this.activity = a;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		
		//Turn on fullscreen
		activity.fullscreen = true;
		// The fullscreen flag above is set on every touch event, not only on lift.
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP: {
			activity.fullscreen = true;
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			activity.videoView.setLayoutParams(params);
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			break;
		}
		}

		// Returning true consumes all touches so this view receives the rest of the gesture.
		return true;
	}
}
