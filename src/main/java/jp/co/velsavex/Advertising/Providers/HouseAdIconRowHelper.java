/*
 * Builds a new WebView for a house icon row on each call. It loads the icons URL from resources,
 * keeps links on that same host inside the view, and sends other links to an ACTION_VIEW intent.
 * After each page finishes it runs a script that centres the body text.
 */
package jp.co.velsavex.Advertising.Providers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import jp.co.velsavex.NinjaPingPong.R;

public class HouseAdIconRowHelper {
    private static final String TAG = "HouseAdIconRowHelper";
    
    /**
     * Overwritten on every call with the host of the same resource URL, and read by the link
     * handler.
     */
    private static String houseAdServer;
    
    @SuppressLint("SetJavaScriptEnabled")
    static public WebView getWebView(Activity activity) {
        
        final String path = activity.getResources().getString(R.string.HouseAd_icons_url);
        
        // Set before the WebView is created, so any link callback finds it filled.
        houseAdServer = Uri.parse(path).getHost(); 
        
        WebView webView = new WebView(activity);
        // A final copy so that the anonymous WebViewClient can capture it.
        final Activity activityfinal = activity;
        
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                
                // A URL with no host gives null from getHost(), which is unequal, so such a link
                // is opened externally.
                if (houseAdServer.equals(Uri.parse(url).getHost()) == true) {
                    Log.v(TAG, "Ad reloaded on url: " + url);
                    return false; // Ad reloaded in one place of url.
                }
                
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                activityfinal.startActivity(intent);
                
                Log.v(TAG, "Opening a new url: " + url);
                
                return true;
            }
            
            @Override
            public void onPageFinished(WebView view, String url) {
                // A javascript: URL runs the script in the loaded page. This works because
                // JavaScript is enabled below, before the page load that this method started can
                // finish.
                String css = "javascript:(function() { document.body.style.textAlign='center';})()";
                view.loadUrl(css);
            }
        });
        
        
        ViewGroup.LayoutParams paramsWeb = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        webView.setLayoutParams(paramsWeb);
        
        webView.loadUrl(path);
        
        webView.setBackgroundColor(0);
        
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAppCacheEnabled(false);
       
        return webView;
    }
}
