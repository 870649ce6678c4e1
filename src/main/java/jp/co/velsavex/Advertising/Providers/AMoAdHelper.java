/*
 * Wraps the AMoAd SDK for one activity. doOnCreate sends the device UUID, and showAppliPromotion
 * opens the SDK's wall screen. The getIconView overloads all hand off to the five-argument form,
 * filling any argument they omit from the static defaults below. That form turns its arguments
 * into a string parameter map, builds the icon view with the app key from resources, and sizes the
 * view to fill its parent. None of these methods changes the static fields, so calls can come in
 * any order.
 */
package jp.co.velsavex.Advertising.Providers;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.widget.FrameLayout;

import com.amoad.amoadsdk.AMoAdSdk;
import com.amoad.amoadsdk.AMoAdSdkWallActivity;
import com.amoad.amoadsdk.view.APSDKAdView;

import java.util.HashMap;

import jp.co.velsavex.NinjaPingPong.R;

public class AMoAdHelper {
    private static final String TAG = "AMoAdHelper";
    
    /**
     * Defaults for the shorter getIconView overloads. Nothing in this class assigns them again, so
     * every call that omits an argument gets the same value.
     */
    private static String titleColor = "#FFFFFF"; //FFFFFF=White,000000=Black
    private static boolean titleVisible = false;   //Show ad-title?
    private static int icons = 1;                  //number of icons to show
    private static int iconSize = 57;               //icon size (in px..)
    
    /**
     * Only logs and passes the activity to the SDK's UUID send. No field of this class is touched.
     */
    static public void doOnCreate(final Activity activity) {
        Log.v(TAG, "doOnCreate()");

        AMoAdSdk.sendUUID(activity);
    }
        
    static public void showAppliPromotion(Activity activity) {
        Log.v(TAG, "showAppliPromotion() :: Showing the AMoAdSdkWallActivity");
        
        // An explicit intent to the SDK's wall activity. Android throws ActivityNotFoundException
        // if that activity is not declared in the app manifest.
        Intent intent = new Intent(activity,  AMoAdSdkWallActivity.class);
        activity.startActivity(intent);
    }

    
    /**
     * Uses every default: one icon of 57 px, no title, white title colour.
     */
    static public APSDKAdView getIconView(Activity activity){
        return getIconView(activity,icons,iconSize,titleVisible,titleColor);
    }
        
    /**
     * For example, getIconView(a, 3) gives 3 icons of 57 px with the title hidden and colour
     * #FFFFFF, because the missing arguments come from the static fields.
     */
    static public APSDKAdView getIconView(Activity activity, int icons){
        return getIconView(activity,icons,iconSize,titleVisible,titleColor);
    }

    static public APSDKAdView getIconView(Activity activity, int icons, int iconSize){
        return getIconView(activity,icons,iconSize,titleVisible,titleColor);
    }

    static public APSDKAdView getIconView(Activity activity, int icons, int iconSize, boolean titleVisible){
        return getIconView(activity,icons,iconSize,titleVisible,titleColor);
    }

    static public APSDKAdView getIconView(Activity activity, int icons, int iconSize, boolean titleVisible, String titleColor){
        HashMap<String, String> params = new HashMap<String, String>();
           
        // Both size entries come from the one argument and are stored as strings, since the map is
        // String to String. With the default 57 they hold "57" and "67".
        params.put("isz", Integer.toString(iconSize));   //アイコンサイズ
        params.put("iuz", Integer.toString(iconSize+10));//個々のアイコンサイズ
        // The boolean is written as the literal text "true" or "false".
        if(titleVisible){
            params.put("idt", "true");  //タイトル表示
        }else{
            params.put("idt", "false");  //タイトル表示
        }
        // The font size is fixed and does not follow iconSize.
        params.put("fsz", "10px");      //タイトル文字サイズ
        // The colour string is passed through as given, with no check of its format.
        params.put("itc", titleColor);  //タイトル文字色
    
        // The app key is read from resources on each call. A missing resource throws
        // Resources.NotFoundException.
        APSDKAdView view = new APSDKAdView(activity,
                                             activity.getResources().getString(R.string.AMoAd_IconAppKey),
                                             icons,
                                             params);
        // MATCH_PARENT in both directions, using FrameLayout parameters, so the view takes the
        // whole size of the container it is added to.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(lp);
            
        return view;
    }
    
    static public void setAmoadButton(Activity activity,int buttonType,boolean reload,float posX,float posY,float width,float height) {
        Log.v(TAG, "setAmoadButton:" + buttonType + "_" + reload + "_" + posX + "_" + posY + "_" + width + "_" + height);
    }
}
