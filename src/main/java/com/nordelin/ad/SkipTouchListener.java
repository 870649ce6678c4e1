/*
 * On touch release after playback has completed, hides the play button, restarts the video, and
 * schedules the position updater on the activity's handler.
 */
package com.nordelin.ad;

import android.view.MotionEvent;
import android.view.View;

final class SkipTouchListener implements View.OnTouchListener {
    private AdActivity activity;

    SkipTouchListener(AdActivity parent) {
        this.activity = parent;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                if (activity.completed) {
                    activity.playButton.setVisibility(View.INVISIBLE);

                    activity.videoView.start();
                    // The updater's first run comes UPDATE_INTERVAL_MS after the restart, not
                    // immediately.
                    activity.handler.postDelayed(activity.positionUpdater, AdActivity.UPDATE_INTERVAL_MS);
                }
                break;
        }

        return true;
    }
}
