/*
 * Handles the dialog's cancel button after the video ends; the click itself runs no code.
 */
package com.nordelin.ad;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {
	private CompletionListener parent;

	CancelClickListener(CompletionListener completionListener) {
		
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
	}
}
