/*
 * Builds an in-house promotion overlay and attaches it to the activity's window. doOnCreate always
 * creates a hidden FrameLayout. If the device is online, the JSON checker's flag is set, and the
 * promoted package is not installed, it fills that layout with a WebView loading the promotion URL
 * and a close button. showGenuineAd later toggles the overlay on the UI thread. Three static
 * fields carry state between these steps: the overlay, whether it may be shown, and the promotion
 * host that the link handler compares against.
 */
package jp.co.velsavex.Advertising.Providers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;

import java.util.List;

import jp.co.velsavex.NinjaPingPong.R;

public class HouseAdHelper {
    private static final String TAG = "HouseAdHelper";
    
    private static FrameLayout houseAd;
    /**
     * Set to true only in the branch that builds the WebView. Nothing here sets it back to false,
     * so showing the overlay does nothing unless the promotion was built.
     */
    private static boolean houseAdShow=false;
    /**
     * The host of the promotion URL, used to tell links within the ad from links that should leave
     * it.
     */
    private static String houseAdServer;
    
    @SuppressLint("SetJavaScriptEnabled")
    static public void doOnCreate(final Activity activity) {
        houseAd = new FrameLayout(activity);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        houseAd.setLayoutParams(params);
        // The overlay starts hidden and only appears after showGenuineAd(activity, 1).
        houseAd.setVisibility(ViewGroup.GONE);
        if (isOnline(activity) == true) {
            
            // We load the logic in the JSON file
            final HouseAdHelperJsonChecker ch = new HouseAdHelperJsonChecker (activity);
            
            Log.v(TAG, "doOnCreate() :: flg:" + ch.checkFlg() + " scheme:" + ch.getScheme() + " title:" + ch.getTitle() + " url:" + ch.getUrl());
            
            /*
             * if active == true (show promotion)
             *      if the promoted app is not installed
             *          build the promotion
             *      else
             *          hide promotion
             * else
             *      hide promotion
             */
            if (ch.checkFlg() == true) {
                if (checkInstalled(activity, ch.getScheme ()) == false) {
                    // checkFlg() is already known to be true here, so this stores true.
                    houseAdShow = ch.checkFlg();
                    final String path = ch.getUrl();
                    
                    final WebView webView = new WebView(activity);
                    
                    // A link whose host equals the promotion host stays in the WebView. Any other
                    // link goes to an ACTION_VIEW intent, and the WebView does not load it.
                    webView.setWebViewClient(new WebViewClient() {
                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                            
                            // Uri.getHost() returns null for a URL without a host, which never
                            // equals the stored host, so such links open externally.
                            if (houseAdServer.equals(Uri.parse(url).getHost()) == true) {
                                Log.v(TAG, "Ad reloaded on url: " + url);
                                return false; // Ad reloaded in one place of url.
                            }
                            
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            activity.startActivity(intent);
                            
                            Log.v(TAG, "Opening a new url: " + url);
                            
                            return true;
                        }
                    });
                    
                    DisplayMetrics metrics = new DisplayMetrics();
                    ((WindowManager)activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
                    // 100 dp converted to pixels. With a density of 2.0 the WebView is 200 px
                    // tall.
                    int height = (int) (100 * metrics.density);
                    ViewGroup.LayoutParams paramsWeb = new ViewGroup.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,height);
                    webView.setLayoutParams(paramsWeb);
                    
                    // Connectivity is checked again right before loading; if it fails, the WebView
                    // stays empty but is still added.
                    if (isOnline(activity) == true) {
                        webView.loadUrl(path);
                    }
                    
                    // Set after loadUrl is called. Navigation callbacks run later on the UI
                    // thread, so the field is filled by the time the link handler reads it.
                    houseAdServer = Uri.parse(path).getHost();
                    
                    // Colour 0 is fully transparent ARGB, so the app shows through around the ad
                    // content.
                    webView.setBackgroundColor(0);
                    webView.getSettings().setJavaScriptEnabled(true);
                    webView.getSettings().setAppCacheEnabled(false);
        
                    houseAd.addView(webView);
                    
                    Button btn = new Button(activity);
                    // The 80 by 80 size is in raw pixels and not scaled by density, unlike the
                    // WebView's height.
                    ViewGroup.LayoutParams paramsBtn = new ViewGroup.LayoutParams(80, 80);
                    btn.setLayoutParams(paramsBtn);
                    
                    Drawable dwb = activity.getResources().getDrawable(R.drawable.close_button);
                    btn.setBackgroundDrawable(dwb);
                    btn.setText("Close");
                    
                    btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Only hides the overlay. houseAdShow stays true, so a later
                            // showGenuineAd(activity, 1) shows it again.
                            houseAd.setVisibility(ViewGroup.GONE);
                        }
                    });
                    
                    houseAd.addView(btn);
                }
            }
        }
        
        ((FrameLayout)activity.getWindow().getDecorView().getRootView()).addView(houseAd);
    }
    
    /**
     * adFlag 0 hides the overlay, and 1 shows it if the promotion was built. Any other value does
     * nothing. Both actions are posted to the UI thread, and doOnCreate must have run first so
     * houseAd is not null.
     */
    static public void showGenuineAd(final Activity activity, int adFlag) {
        Log.v(TAG, "showGenuineAd(adFlag) :: adFlag ='" + adFlag + "'");
        
        if (adFlag == 0) {
            activity.runOnUiThread(new Runnable(){
                public void run(){
                    houseAd.setVisibility(ViewGroup.GONE);
                }
            });
        } else if (adFlag == 1) {
            activity.runOnUiThread(new Runnable(){
                public void run(){
                    if (houseAdShow == true) {
                        houseAd.setVisibility(ViewGroup.VISIBLE);
                    }
                }
            });
        }
    }

    static public void genuineAdPreparation(final Activity activity) {
        Log.d(TAG, "genuineAdPreparation()");
    }
    
    /**
     * Returns true only when there is an active network and its type is mobile or Wi-Fi. Any other
     * type, such as Ethernet, counts as offline.
     */
    private static boolean isOnline(Activity activity) {
        ConnectivityManager cm = (ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        
        if (ni != null) {
            int type = ni.getType();
            if (type == ConnectivityManager.TYPE_MOBILE || type == ConnectivityManager.TYPE_WIFI) {
                Log.d("myTag", "NetworkInfo:" + ni.getTypeName());
                return true;
            }
        }
        return false;
    }
    
    /**
     * A linear scan of every installed application's package name. target must not be null,
     * because equals is called on it.
     */
    private static boolean checkInstalled(Activity activity, String target) {
        PackageManager pm = activity.getPackageManager();
        List<ApplicationInfo> ai = pm.getInstalledApplications(0);
        for(ApplicationInfo app : ai) {
            if(target.equals(app.packageName)) {
                return true;
            }
        }
        return false;
    }

}
