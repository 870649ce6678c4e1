/*
 * On touch release, sends the end beacon if playback has not completed, then closes the ad screen.
 */
package com.nordelin.ad;

import android.view.MotionEvent;
import android.view.View;

final class CloseTouchListener implements View.OnTouchListener {
    private AdActivity activity;

    CloseTouchListener(AdActivity parent) {
        this.activity = parent;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                if (!activity.completed) activity.sendEndBeacon(true);
                activity.finish();
                break;
        }

        // Consuming the down event is what lets the later ACTION_UP reach this listener.
        return true;
    }
}
