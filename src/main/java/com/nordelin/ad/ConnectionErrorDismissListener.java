/*
 * Closes the ad activity when OK is pressed on the connection-error dialog, reaching it through
 * the owning error listener.
 */
package com.nordelin.ad;

import android.content.DialogInterface;

final class ConnectionErrorDismissListener implements DialogInterface.OnClickListener {
	private ConnectionErrorListener owner;

	ConnectionErrorDismissListener(ConnectionErrorListener c) {
		this.owner = c;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		owner.activity.finish(); // close the activity
	}
}
