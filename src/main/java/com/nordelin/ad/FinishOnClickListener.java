/*
 * Closes the ad activity when a button in the dialog using this listener is pressed.
 */
package com.nordelin.ad;

import android.content.DialogInterface;

final class FinishOnClickListener implements DialogInterface.OnClickListener {
    private AdActivity activity;

    FinishOnClickListener(AdActivity parent) {
        this.activity = parent;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }

}
