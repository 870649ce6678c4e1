/* Stand-in for the LiveAid SDK's AdController (the real SDK is not available): style and preloading
 * calls only log; showDialog() shows a StandInAd dialog naming the media code and dialog type. */
package jp.live_aid.aid;

import android.app.Activity;
import android.util.Log;

import standin.StandInAd;

public class AdController {
    private static final String TAG = "AdController";

    public enum CreativeStyle {
        POPUP_IMAGE
    }

    public enum DialogType {
        ON_EXIT,
        ON_DEMAND
    }

    private final String mediaCode;
    private final Activity activity;

    public AdController(String mediaCode, Activity activity) {
        Log.d(TAG, "new AdController " + mediaCode);
        this.mediaCode = mediaCode;
        this.activity = activity;
    }

    public void setCreativeStyle(CreativeStyle style) {
        Log.d(TAG, "setCreativeStyle " + style + " " + mediaCode);
    }

    public void startPreloading() {
        Log.d(TAG, "startPreloading " + mediaCode);
    }

    public void stopPreloading() {
        Log.d(TAG, "stopPreloading " + mediaCode);
    }

    public void showDialog(DialogType type) {
        Log.d(TAG, "showDialog " + type + " " + mediaCode);
        StandInAd.show(activity, "LiveAid", mediaCode + " (" + type + ")", null);
    }
}
