/*
 * Closes the ad activity when OK is pressed on the dialog reporting that playback could not start.
 */
package com.nordelin.ad;

import android.content.DialogInterface;

final class PlayFailureDismissListener implements DialogInterface.OnClickListener {
	private PreparedListener owner;

	PlayFailureDismissListener(PreparedListener pl) {
		this.owner = pl;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		owner.activity.finish();
	}
}
