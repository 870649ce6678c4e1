/*
 * Each touch release switches the video between fullscreen landscape and inline portrait by
 * flipping activity.fullscreen. The time of each switch is stored in the static lastToggleTime so
 * that rapid repeats are ignored. Entering fullscreen stretches the video to fill its parent,
 * saves its right and bottom edges, and sets the window's fullscreen flag. Leaving fullscreen
 * restores portrait orientation and lays the video out to those saved edges.
 */
package com.nordelin.ad;

import android.content.pm.ActivityInfo;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

final class ExpandToggleListener implements View.OnTouchListener {
    private AdActivity activity;

    ExpandToggleListener(AdActivity parent) {
        this.activity = parent;
    }

    //Toggle fullscreen or inline
    @Override
    public final boolean onTouch(final View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP: {
                long currentTime = System.currentTimeMillis();

                // Ignore taps that arrive within a second of the last toggle
                if (currentTime - AdActivity.lastToggleTime < 1000) {
                    // Returning false leaves the event unconsumed. For example, a tap 600 ms after
                    // the last switch is dropped, while a tap at 1000 ms switches again.
                    return false;
                } else if (!activity.fullscreen) {
                    activity.fullscreen = true;
                    RelativeLayout.LayoutParams scaledLP =
                            new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
                    scaledLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    scaledLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    scaledLP.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    scaledLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    activity.videoView.setLayoutParams(scaledLP);
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    // The layout pass has not yet run inside this touch handler, so these edges
                    // still reflect the inline size that is used later when leaving fullscreen.
                    activity.originalWidth = activity.videoView.getRight();
                    activity.originalHeight = activity.videoView.getBottom();
                    activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN); //Enable fullscreen
                    AdActivity.lastToggleTime = currentTime;
                    break;
                } else {
                    activity.fullscreen = false;
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    RelativeLayout.LayoutParams scaledLP =
                            new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
                    scaledLP.addRule(RelativeLayout.ALIGN_BASELINE);
                    scaledLP.addRule(RelativeLayout.ALIGN_BOTTOM);
                    scaledLP.addRule(RelativeLayout.ALIGN_LEFT);
                    scaledLP.addRule(RelativeLayout.ALIGN_RIGHT);
                    // Places the view directly at its current left and top with the saved right
                    // and bottom edges, then sets full-width, wrap-content params for later layout
                    // passes.
                    activity.videoView.layout(activity.videoView.getLeft(), activity.videoView.getTop(), (int) activity.originalWidth, (int) activity.originalHeight);
                    activity.videoView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
                    AdActivity.lastToggleTime = currentTime;
                    break;
                }
            }
        }

        return true;
    }
}
