/*
 * Opens the AdCrops offer list, or shows an error dialog when the SDK controller is not available.
 * doOnCreate builds that dialog once into a static field and then initializes the controller.
 * showAd posts to the UI thread and checks isInstance() to choose between the list activity and
 * the dialog. doOnCreate must therefore run before showAd, because the dialog field is only set
 * there.
 */
package jp.co.velsavex.Advertising.Providers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

import jp.co.velsavex.NinjaPingPong.R;

import net.adcrops.sdk.AdcController;
import net.adcrops.sdk.activity.AdcViewListActivity;
import net.adcrops.sdk.config.AdcConfig;
import net.adcrops.sdk.exception.AdcSecurityException;

public class AdCropsHelper {
    private static final String TAG = "AdCropsHelper";
    
    /**
     * Built in doOnCreate and shown by showAd. It holds the dialog created for the activity that
     * was passed to doOnCreate.
     */
    private static AlertDialog ad;
    
    static public void doOnCreate(Activity activity) {
        // Error dialog, shown when the ad list cannot be opened
        
            AlertDialog.Builder adb = new AlertDialog.Builder(activity);
            adb.setTitle(activity.getResources().getText(R.string.adcrops_list_view_error_dialog_title));
            // The message text comes from the SDK's own resource class, not from the app's R
            // class.
            adb.setMessage(activity.getResources().getText(net.adcrops.sdk.view.R.string.adcrops_list_view_error_dialog_msg_security));
            // The listener body is empty. A positive button on an AlertDialog dismisses the dialog
            // by default, so OK only closes it.
            adb.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            ad = adb.create();
        
        // A security failure is only printed and not rethrown. The isInstance() check in showAd
        // later decides whether the list or the dialog appears.
        try {
            AdcController.initialize(activity);
        } catch (AdcSecurityException e) {
            e.printStackTrace();
        }
    }
    
    static public void showAd(final Activity activity) {
        Log.v(TAG, "showAd()");
        
        // Posted to the UI thread so callers on any thread can use it, because both startActivity
        // and dialog.show() belong on the main thread.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if(AdcController.isInstance()){
                    Intent intent = new Intent(activity, AdcViewListActivity.class);
                    activity.startActivity(intent);
                    
                    AdcConfig adcConf = new AdcConfig();
                                
                }else{
                    ad.show();
                }
            }
        });
    }
}
