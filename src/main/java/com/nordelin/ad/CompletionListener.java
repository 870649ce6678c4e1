/*
 * When the full video finishes and a network is connected, marks the activity completed, shows the
 * play button, sends the end beacon and asks through a dialog whether to open the ad link.
 */
package com.nordelin.ad;

import android.app.AlertDialog;
import android.media.MediaPlayer;
import android.view.View;

final class CompletionListener implements MediaPlayer.OnCompletionListener {

	AdActivity activity;

	CompletionListener(AdActivity a) {
		activity = a;
	}

	@Override
	public final void onCompletion(MediaPlayer mp) {

		// Without a connection nothing happens, so no end beacon is sent.
		if (AdActivity.isNetworkConnected(activity.context)) {
			activity.completed = true;
			activity.playButton.setVisibility(View.VISIBLE);
			activity.sendEndBeacon(false);

			AlertDialog.Builder builder = new AlertDialog.Builder(activity.context);
			builder.setTitle(activity.title);
			builder.setMessage(activity.buttonText);
			builder.setPositiveButton("OK", new OpenLinkOnClickListener(this));
			builder.setNegativeButton("キャンセル", new CancelClickListener(this));
			builder.setCancelable(true);
			builder.create().show();
		}

	}

}
