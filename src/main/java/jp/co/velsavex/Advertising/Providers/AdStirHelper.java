/*
 * Keeps one AdStir banner view in a static field. doOnCreate creates it with the media code from
 * resources. getView sets its gravity and returns that same instance on every call. doOnPause and
 * doOnDestroy both call the SDK's terminate init with the activity.
 */
package jp.co.velsavex.Advertising.Providers;

import android.app.Activity;
import android.util.Log;
import android.view.Gravity;

import jp.co.velsavex.NinjaPingPong.R;

public class AdStirHelper {
    private static String TAG = "AdStirHelper";

    private static com.ad_stir.AdstirView adstirView;
    
    static public void doOnCreate(final Activity activity) {
        Log.v(TAG, "doOnCreate() :: Initializing AdStir... ID ='" + activity.getResources().getString(R.string.AdStir_MediaCode) + "'");

        adstirView = new com.ad_stir.AdstirView(activity,
                                                activity.getResources().getString(R.string.AdStir_MediaCode), 1);
    }
    
    /**
     * Must follow doOnCreate. Because the same view comes back each time, it must be removed from
     * its old parent before it is added elsewhere, or addView throws IllegalStateException.
     */
    public static com.ad_stir.AdstirView getView() {
        //Set the position
        adstirView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        return adstirView; 
    }
        
    static public void doOnDestroy(Activity activity) {
        com.ad_stir.AdstirTerminate.init(activity);
    }

    static public void doOnPause(Activity activity) {
        com.ad_stir.AdstirTerminate.init(activity);
    }
}
