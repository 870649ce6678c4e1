/*
 * Wraps the PopAd library in two static calls: doOnCreate initializes it with the media ID from
 * string resources and starts loading, and showAd later displays an ad for the action ID from the
 * UI thread.
 */
package jp.co.velsavex.Advertising.Providers;

import android.app.Activity;
import android.util.Log;

import jp.co.velsavex.NinjaPingPong.R;
import jp.lorvavo.evredex.popad.PopAd;

/**
 * Helper class for Pop Ad
 */
public class PopAdHelper 
{
	
	//TAG (also as debugging string prefix)
	private static String TAG = "PopAdHelper";
	
	
	public static void doOnCreate(Activity activity)
	{
		Log.v(TAG, "doOnCreate() :: Initializing PopAd... Media ID ='"+activity.getResources().getString(R.string.PopAd_MediaID)+"'");
		PopAd.init(activity, activity.getResources().getString(R.string.PopAd_MediaID));
		// Load is called only after init has been given the activity and media ID.
		PopAd.load();
	}
	
	public static void showAd(final Activity activity)
	{
		activity.runOnUiThread(new Runnable()
		{
		public void run() {
			Log.v(TAG, "shoAD() :: Showing PopAd... Action ID ='"+activity.getResources().getString(R.string.PopAd_ActionID)+"'");
			PopAd.show(activity, activity.getResources().getString(R.string.PopAd_ActionID));
		}});
	}
}
