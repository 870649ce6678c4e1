/*
 * Once the video is buffered, hides the spinner, starts playback and schedules the first position
 * update; if start throws, it shows the play button and a dialog whose OK closes the activity.
 */
package com.nordelin.ad;

import android.app.AlertDialog;
import android.media.MediaPlayer;
import android.view.View;

final class PreparedListener implements MediaPlayer.OnPreparedListener {
	AdActivity activity;

	PreparedListener(AdActivity a) {
		activity = a;
	}

	@Override
	public final void onPrepared(MediaPlayer mp) {
		activity.progressBar.setVisibility(View.INVISIBLE);
		try {
			activity.videoView.start();
			// Scheduled only after start succeeds, so a failed start queues no updates.
			activity.handler.postDelayed(activity.positionUpdater, AdActivity.UPDATE_INTERVAL_MS);
		} catch (Exception e) {
			activity.playButton.setVisibility(View.VISIBLE);
			AlertDialog.Builder builder = new AlertDialog.Builder(activity.context);
			builder.setTitle("再生出来ませんでした");
			builder.setPositiveButton("OK", new PlayFailureDismissListener(this));
			builder.setCancelable(true);
			builder.create().show();
		}
	}
}
