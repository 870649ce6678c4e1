package jp.co.velsavex.Advertising.Providers;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.widget.LinearLayout;

import jp.co.velsavex.NinjaPingPong.R;

import net.nend.android.NendAdIconLayout;
import net.nend.android.NendAdInterstitial;
import net.nend.android.NendAdView;

/**
 * Helper class for Nend
 */
public class NendHelper 
{
	
	//TAG (also as debugging string prefix)
	private static final String TAG = "NendHelper";
	/**
	 * Defaults for the shorter getNendIconLayout overloads. This class never assigns these fields,
	 * so every argument a caller leaves out gets exactly these values.
	 */
	private static int titleColor = Color.WHITE;
	private static boolean titleVisible = false;
	private static int icons = 1;
	private static int orientation = 0;
	
	
	/**
	 * Initialize Nend provider by loading the interstitial ad.
	 * @param  activity The calling activity
	 */
	public static void doOnCreate(Activity activity)
	{
		// Starts loading the interstitial. This must happen before showAd or showFinishAd is
		// called, or there is nothing to display.
		NendAdInterstitial.loadAd(activity.getApplicationContext(), activity.getResources().getString(R.string.Nend_InterstitialAPIKey), activity.getResources().getInteger(R.integer.Nend_InterstitialSpotID));
	}
	
	
	/**
	 * Shows nend finish ad on the UI thread
	 * @param  activity The calling activity
	 */
	public static void showFinishAd(final Activity activity)
	{
		Log.v(TAG, "Showing interstitial...");
		// Posted to the UI thread so the call may come from a game or worker thread.
		activity.runOnUiThread(new Runnable()
		{
		public void run() {
			NendAdInterstitial.showFinishAd(activity);
		}});
	}
	
	/**
	 * Shows nend interstitial ad on the UI thread
	 * @param  activity The calling activity
	 */
	public static void showAd(final Activity activity)
	{
		Log.v(TAG, "Showing interstitial...");
		// Posted to the UI thread for the same reason as showFinishAd.
		activity.runOnUiThread(new Runnable()
		{
		public void run() {
			NendAdInterstitial.showAd(activity); //showing ad
		}});
	}
	
	/**
	 * Returns nend icon layout using the default settings
	 * @param  activity The calling activity
	 * @return The nend icon layout
	 */
	public static LinearLayout getNendIconLayout(Activity activity)
	{
		Log.v(TAG, "getNendIconLayout()");
		// Every overload delegates to the five-argument version. Arguments given by the caller
		// take the place of the static defaults.
		return getNendIconLayout(activity, icons, titleVisible, titleColor, orientation);
	}
	
	/**
	 * Overloaded version of the above method
	 * @param  activity The calling activity
	 * @param  icons The number of icons to display (default 1)
	 * @return The nend icon layout
	 */
	public static LinearLayout getNendIconLayout(Activity activity, int icons)
	{
		Log.v(TAG, "getNendIconLayout() icons:"+icons);
		return getNendIconLayout(activity, icons, titleVisible, titleColor, orientation);
	}
	
	/**
	 * Overloaded version of the above method
	 * @param  activity The calling activity
	 * @param  icons The number of icons to display (default 1)
	 * @param  titleVisible The visibility of text near the icons (applies to everyone, default is false)
	 * @return The nend icon layout
	 */
	public static LinearLayout getNendIconLayout(Activity activity, int icons, boolean titleVisible)
	{
		Log.v(TAG, "getNendIconLayout() icons:"+icons+" titleVisible:"+titleVisible);
		// Here titleVisible is the parameter, which shadows the static field of the same name. The
		// caller's value is passed, not the default.
		return getNendIconLayout(activity, icons, titleVisible, titleColor, orientation);
	}
	
	/**
	 * Overloaded version of the above method
	 * @param  activity The calling activity
	 * @param  icons The number of icons to display (default 1)
	 * @param  titleVisible The visibility of text near the icons (applies to everyone, default is false)
	 * @param  titleColor The color of the text near the icons (applies to everyone, default is Color.WHITE)
	 * @return The nend icon layout
	 */
	public static LinearLayout getNendIconLayout(Activity activity, int icons, boolean titleVisible, int titleColor)
	{
		Log.v(TAG, "getNendIconLayout() icons:"+icons+" titleVisible:"+titleVisible+" titleColor:"+titleColor);
		return getNendIconLayout(activity, icons, titleVisible, titleColor, orientation);
	}
	
	/**
	 * Returns nend icon layout
	 * @param  activity The calling activity
	 * @param  icons The number of icons to display (default 1)
	 * @param  titleVisible The visibility of text near the icons (applies to everyone, default is false)
	 * @param  titleColor The color of the text near the icons (applies to everyone, default is Color.WHITE)
	 * @param  orientation The orientation of the icons (default is 0)
	 * @return The nend icon layout
	 */
	public static LinearLayout getNendIconLayout(Activity activity, int icons, boolean titleVisible, int titleColor, int orientation)
	{
		Log.v(TAG, "getNendIconLayout() icons:"+icons+" titleVisible:"+titleVisible+" titleColor:"+titleColor+" orientation:"+orientation);
		//layout
		LinearLayout iconLayout = new LinearLayout(activity);
		// The row fills the parent's width and wraps its height. Centre gravity keeps the icons in
		// the middle of the row.
		iconLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		iconLayout.setOrientation(LinearLayout.HORIZONTAL);
		iconLayout.setGravity(Gravity.CENTER);
		// The icon count is fixed when the view is built. Changing it needs a new layout from this
		// method.
		NendAdIconLayout nend = new NendAdIconLayout(activity, 
				activity.getResources().getInteger(R.integer.Nend_IconSpotID), 
				activity.getResources().getString(R.string.Nend_IconAPIKey), 
				icons);
		
		//icon properties
		nend.setTitleColor(titleColor);
		// Title and orientation are applied before loadAd is started below.
		nend.setTitleVisible(titleVisible);
		nend.setOrientation(orientation);
		
		//load
		nend.loadAd();
 
		// A wrapper is returned instead of the icon view, so the caller gets the full-width,
		// centred row.
		iconLayout.addView(nend);
		return iconLayout;
	}
	
	/**
	 * Returns a rectangle nend ad
	 * @param  activity The calling activity
	 * @return The nend rectangle ad layout
	 */
	public static LinearLayout getNendRectangleAd(Activity activity)
	{
		// The wrapper wraps its content in both directions and holds the single rectangle ad view.
		LinearLayout root = new LinearLayout(activity);
		root.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		
		NendAdView nend = new NendAdView(activity, 
				activity.getResources().getInteger(R.integer.Nend_RectSpotID), 
				activity.getResources().getString(R.string.Nend_RectAPIKey));
		
		// Places the ad at the bottom centre of the wrapper.
		root.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		
		root.addView(nend, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, 
                LinearLayout.LayoutParams.WRAP_CONTENT));
		// Loading starts only after the view has been added to the wrapper.
		nend.loadAd();
		return root;
	}
}
