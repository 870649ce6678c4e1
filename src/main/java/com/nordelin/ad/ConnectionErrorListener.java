/*
 * On a player error, shows the play button again and a cancelable dialog whose OK button closes
 * the activity.
 */
package com.nordelin.ad;

import android.app.AlertDialog;
import android.media.MediaPlayer;
import android.view.View;

final class ConnectionErrorListener implements MediaPlayer.OnErrorListener {
	AdActivity activity;

	ConnectionErrorListener(AdActivity a) {
		activity = a;
	}

	@Override
	public final boolean onError(MediaPlayer mp, int what, int extra) {
		activity.playButton.setVisibility(View.VISIBLE);
		AlertDialog.Builder builder = new AlertDialog.Builder(activity.context);
		builder.setTitle("インターネットに接続されていません");

		builder.setPositiveButton("OK", new ConnectionErrorDismissListener(this));

		builder.setCancelable(true);
		builder.create().show();
		// Returning false lets MediaPlayer go on to call the completion listener, as it does for
		// any unhandled error.
		return false;
	}
}
