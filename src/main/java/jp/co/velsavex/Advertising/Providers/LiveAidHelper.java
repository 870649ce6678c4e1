package jp.co.velsavex.Advertising.Providers;

import android.app.Activity;
import android.util.Log;

import jp.co.velsavex.NinjaPingPong.R;
import jp.live_aid.aid.AdController;

/**
 * Helper class for LiveAid
 */
public class LiveAidHelper
{
	
	//TAG (also as debugging string prefix)
	private static final String TAG = "LiveAidHelper";
	//Aid Controller
	static AdController mAidAdController = null;
	
	/**
	 * Initialize Live Aid provider with the media code and popup image style.
	 * @param  activity The calling activity
	 */
	public static void doOnCreate(Activity activity) 
	{
		// The controller is a shared static. doOnResume and doOnPause use it without a null check,
		// so doOnCreate must run before either of them.
		Log.v(TAG, "doOnCreate");
		mAidAdController = new AdController(activity.getResources().getString(R.string.AID_MediaCode), activity);
		// The style is set once, right after construction, so both the exit and the on-demand
		// dialogs use the popup image style.
		mAidAdController.setCreativeStyle(AdController.CreativeStyle.POPUP_IMAGE);
	}
	
	/**
	 * Starts preloading of Live Aid ads.
	 * Call in onResume
	 */
	public static void doOnResume()
	{
		 Log.v(TAG, "Starting ads preload...");
		 mAidAdController.startPreloading();
	}
	
	/**
	 * Stops preloading of Live Aid ads.
	 * Call in OnPause
	 */
	public static void doOnPause()
	{
		 Log.v(TAG, "Stopping ads preload...");
		 mAidAdController.stopPreloading();
	}
	
	/**
	 * Shows the exit ad dialog on the UI thread.
	 * @param  activity The calling activity
	 */
	public static void showExitAd(final Activity activity)
	{
		//Need to be initialized
		if (mAidAdController != null)
		{
			 Log.v(TAG, "Showing Live Aid exit ad...");
			 // showDialog is posted to the UI thread so this method can be called from any thread.
			 activity.runOnUiThread(new Runnable()
			 {
				public void run()
				{
					mAidAdController.showDialog(AdController.DialogType.ON_EXIT);
				}
			 }); 
		}
		else Log.e(TAG, "Instantiate Live Aid provider before using it");
	}
	
	/**
	 * Shows the on demand ad dialog on the UI thread after a 2000ms delay.
	 * @param  activity The calling activity, used for the UI thread display
	 */
	public static void showOnDemandAd(final Activity activity)
	{
		//Need to be initialized
		if (mAidAdController != null)
		{
			Log.v(TAG, "Showing Live Aid on demand ad...");
			// The 2000 ms wait runs on its own thread, so the caller is not blocked. The dialog is
			// then posted to the UI thread.
			Thread th = new Thread(new Runnable() 
			{
			public void run() 
			{
				try    
				{ 
					// If the thread is interrupted during the sleep, the dialog is never shown and
					// only the error is logged.
					Thread.sleep(2000);
					activity.runOnUiThread(new Runnable()
					{
						 public void run()
						 {
							mAidAdController.showDialog(AdController.DialogType.ON_DEMAND);
						 }
					});
				}
				catch(InterruptedException ie){Log.e(TAG, "IE:"+ie.toString());}
			}});
		    th.start();
		}
		else Log.e(TAG, "Instantiate Live Aid provider before using it");
	}
	
}
