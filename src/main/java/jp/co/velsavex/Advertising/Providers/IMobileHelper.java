/*
 * Wraps the i-mobile SDK for full-screen, icon and rectangle ads. doOnCreate resets the icon spot
 * counter, registers and starts the full-screen spot, and attaches a logging listener to it. The
 * pause, resume and destroy hooks forward to the SDK's calls that act on all spots. Both splash
 * methods show the full-screen spot on the UI thread, and the exit variant finishes the activity
 * once the ad is closed. Each full icon-view call takes the next spot ID from a resource array.
 * The rectangle view uses one fixed spot ID.
 */
package jp.co.velsavex.Advertising.Providers;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import jp.co.velsavex.NinjaPingPong.R;
import jp.co.imobile.sdkads.android.FailNotificationReason;
import jp.co.imobile.sdkads.android.ImobileIconParams;
import jp.co.imobile.sdkads.android.ImobileSdkAd;
import jp.co.imobile.sdkads.android.ImobileSdkAdListener;

public class IMobileHelper {
    private static final String TAG = "IMobileHelper";
    
    /**
     * Defaults for the shorter getAdIconView overloads. They are never reassigned in this class.
     */
    private static String titleColor = "#FFFFFF";
    private static boolean titleVisible = false;
    private static int icons = 1;
    private static int iconSize = 57; //size in px 
    
    /**
     * Index of the next unused entry in the icon spot ID array. Each successful full getAdIconView
     * call advances it, and only doOnCreate resets it.
     */
    private static int spotIdIndex=0;

    static public void doOnCreate(final Activity activity) {
        Log.v(TAG, "doOnCreate()");
        // Reset so that a recreated activity hands out icon spot IDs from the start of the array
        // again.
        spotIdIndex = 0;
        initSplashIMobile(activity);
        initIconIMobile(activity);
        initListenerIMobile(activity);
    }
    
    /**
     * Stops every registered spot. Pair it with doOnResume from the matching lifecycle callbacks.
     */
    static public void doOnPause() {
        ImobileSdkAd.stopAll();
    }

    static public void doOnResume() {
        ImobileSdkAd.startAll();
    }
    
    static public void doOnDestroy() {
        Log.v(TAG, "doOnDestroy()");
        ImobileSdkAd.activityDestory();
    }

    private static void initListenerIMobile(final Activity activity){
        // Bound to the full-screen spot ID. Each callback only logs.
        ImobileSdkAd.setImobileSdkAdListener(
                activity.getResources().getString(R.string.iMobile_InterstitialSpotID), 
                new ImobileSdkAdListener () {
            public void onAdReadyCompleted() {
                Log.d(TAG, "onAdReadyCompleted()");
            }

            public void onAdShowCompleted() {
                Log.d(TAG, "onAdShowCompleted()");
                // The result of isShowAd is only logged when it is false.
                if (!ImobileSdkAd.isShowAd(activity.getResources().getString(R.string.iMobile_InterstitialSpotID))) {
                    Log.d(TAG, "onAdShowCompleted() :: isShowAD:false");
                }
            }

            public void onAdCliclkCompleted() {
                Log.d(TAG, "onAdCliclkCompleted()");
            }

            public void onAdCloseCompleted() {
                Log.d(TAG, "onAdCloseCompleted()");
            }

            public void onFailed(FailNotificationReason reason) {
                Log.e(TAG, "onFailed() reason:" + reason.toString());
            }
        });
    }
    
    private static void initIconIMobile(final Activity activity){
    }

    /**
     * The full-screen spot must be registered and started here before either splash method can
     * show it.
     */
    private static void initSplashIMobile(final Activity activity){
        // Register and start the full-screen spot
        
        ImobileSdkAd.registerSpotFullScreen(
                        activity,
                        activity.getResources().getString(R.string.iMobile_PublisherID),      //  パブリッシャーID 
                        activity.getResources().getString(R.string.iMobile_MediaID),          //  メディアID
                        activity.getResources().getString(R.string.iMobile_InterstitialSpotID)); //  FullScreen広告ID 
        
        ImobileSdkAd.start(activity.getResources().getString(R.string.iMobile_InterstitialSpotID));
    }
    
    /**
     * Posted to the UI thread so it can be called from any thread.
     */
    public static void showSplashOnDemand(final Activity activity) {
        activity.runOnUiThread(new Runnable(){
            public void run(){
                Log.v(TAG,"showSplashOnDemand()");
                ImobileSdkAd.showAd(activity, activity.getResources().getString(R.string.iMobile_InterstitialSpotID));
            }
        });
    }
 
    /**
     * Uses the forced show call. Its listener finishes the activity only after the user closes the
     * ad, so the exit waits for the ad to be dismissed.
     */
    public static void showSplashExit(final Activity activity) {
        activity.runOnUiThread(new Runnable(){
            public void run(){
                Log.v(TAG,"showSplashExit()");
                // 全画面広告を強制的に表示
                ImobileSdkAd.showAdForce(
                        activity,             //  Activity
                        activity.getResources().getString(R.string.iMobile_InterstitialSpotID) ,   //  広告ID
                        new ImobileSdkAdListener () {
                            public void onAdCloseCompleted() {
                                activity.finish();
                            }
                        }
                );
            }
        });
    }
    
    /**
     * Uses all defaults: one icon of 57 px, no title, white colour.
     */
    static public RelativeLayout getAdIconView(Activity activity){
        return getAdIconView(activity,icons,iconSize,titleVisible,titleColor);
    }
        
    /**
     * For example, getAdIconView(a, 4) gives 4 icons of 57 px with titles hidden. Every overload
     * consumes one spot ID through the full form.
     */
    static public RelativeLayout getAdIconView(Activity activity, int icons){
        return getAdIconView(activity,icons,iconSize,titleVisible,titleColor);
    }

    static public RelativeLayout getAdIconView(Activity activity, int icons, int iconSize){
        return getAdIconView(activity,icons,iconSize,titleVisible,titleColor);
    }

    static public RelativeLayout getAdIconView(Activity activity, int icons, int iconSize, boolean titleVisible){
        return getAdIconView(activity,icons,iconSize,titleVisible,titleColor);
    }

    /**
     * Fills a new RelativeLayout with icons using the next spot ID. Each call must use a different
     * spot, so the array limits how many icon views can be made per doOnCreate.
     */
    static public RelativeLayout getAdIconView(Activity activity, int icons, int iconSize, boolean titleVisible, String titleColor){
        
        Log.v(TAG, "getAdIconView()"
                            + " icons:" + icons
                            + " iconSize:" + iconSize
                            + " titleVisible:" + titleVisible
                            + " titleColor:" + titleColor);
        
        ImobileIconParams iconParam = new ImobileIconParams();

        iconParam.setIconNumber(icons);                               // アイコン数
        iconParam.setIconSize(iconSize);                              // アイコンサイズ
        iconParam.setIconTitleEnable(titleVisible);                   // タイトル表示:有効 / 無効
        iconParam.setIconTitleFontColor(titleColor);   // タイトル文字色

        
        // Actually show the icons
        RelativeLayout adIconLayout = new RelativeLayout(activity);
        
        // The array is read again on every call.
        String[] spotIds = activity.getResources().getStringArray(R.array.iMobile_IconSpotID);
        // With two IDs in the array, the first call uses index 0 and the second uses index 1. A
        // third call logs an error and returns the layout empty.
        if(spotIdIndex<spotIds.length){
            Log.i(TAG, "spotID:" + spotIds[spotIdIndex]);
            // Each spot is registered, started, and then shown into the layout, in that order.
            ImobileSdkAd.registerSpotInline(
                            activity,
                            activity.getResources().getString(R.string.iMobile_PublisherID),      //  パリッシャーID 
                            activity.getResources().getString(R.string.iMobile_MediaID),  //  メディアID
                            spotIds[spotIdIndex]);                    //  アイコン広告ID 
            ImobileSdkAd.start(spotIds[spotIdIndex]);
            ImobileSdkAd.showAd(activity,
                            spotIds[spotIdIndex],
                            adIconLayout,
                            iconParam);
            // Advanced only when a spot was used, so a failed lookup leaves the index unchanged.
            spotIdIndex++;
        }else{
            Log.e(TAG, "Please check IMobileHelper");
        }

        return adIconLayout;
    }
    
    /**
     * Logs, then delegates to the five-argument form, so this overload also consumes one icon spot
     * ID.
     */
    static public View getAdIconView(Activity activity, int icons, int iconSize, boolean titleVisible, String titleColor, int size){
        Log.v(TAG, "getAdIconView()"
                + " icons:" + icons
                + " iconSize:" + iconSize
                + " titleVisible:" + titleVisible
                + " titleColor:" + titleColor);
        return getAdIconView(activity,icons,iconSize,titleVisible,titleColor);
    }
    
    /**
     * Builds a LinearLayout for the rectangle spot. It registers the fixed spot, attaches a
     * logging listener, starts it, and shows it into the layout, in that order. Unlike icon views,
     * repeated calls reuse the same spot ID.
     */
    static public LinearLayout getAdRectangleView(Activity activity){
        Log.v(TAG, "getAdRectangleView");
        
        LinearLayout inLayoutLinearLayout = new LinearLayout(activity) ;
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        inLayoutLinearLayout.setLayoutParams(param);
        
        ImobileSdkAd.registerSpotInline(
                        activity,
                        activity.getResources().getString(R.string.iMobile_PublisherID),      //  パリッシャーID 
                        activity.getResources().getString(R.string.iMobile_MediaID),          //  メディアID
                        activity.getResources().getString(R.string.iMobile_RectSpotID));        //  広告枠ID 
    
        ImobileSdkAd.setImobileSdkAdListener(
            activity.getResources().getString(R.string.iMobile_RectSpotID),
            new ImobileSdkAdListener () {
    
                public void onAdReadyCompleted() {
                    Log.d(TAG, "onAdReadyCompleted():Rectangle");
                }
                
                public void onAdShowCompleted() {
                    Log.d(TAG, "onAdShowCompleted():Rectangle");
                }
               
                public void onAdCliclkCompleted() {
                    Log.d(TAG, "onAdCliclkCompleted():Rectangle");
                }
                
                public void onAdCloseCompleted() {
                    Log.d(TAG, "onAdCloseCompleted():Rectangle");
                }
    
                public void onFailed(FailNotificationReason reason) {
                    Log.e(TAG, "onFailed:Rectangle():" + reason.toString());
                }
            }
        );
        
        ImobileSdkAd.start(activity.getResources().getString(R.string.iMobile_RectSpotID));
    
        ImobileSdkAd.showAd(
                activity,
                activity.getResources().getString(R.string.iMobile_RectSpotID),
                inLayoutLinearLayout);
        return inLayoutLinearLayout;
    }
}
