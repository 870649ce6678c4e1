/*
 * Connects the app to Tapjoy, tracks the Tapjoy session across activity pause and resume, and
 * turns earned Tapjoy points into local points. doOnCreate stores the activity and requests the
 * connection, and on success the earned-points, view and video notifiers are registered. Each
 * earning adds to the static points total and is spent at once through autoSpendPoints. The spend
 * response then credits that amount to the local store and shows a dialog. Every notifier is
 * created lazily and cached in a static field, so one set is shared by all callers.
 */
package jp.co.velsavex.Advertising.Providers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

import com.tapjoy.TJError;
import com.tapjoy.TJEvent;
import com.tapjoy.TJEventCallback;
import com.tapjoy.TJEventRequest;
import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyConnectNotifier;
import com.tapjoy.TapjoyEarnedPointsNotifier;
import com.tapjoy.TapjoyNotifier;
import com.tapjoy.TapjoyOffersNotifier;
import com.tapjoy.TapjoySpendPointsNotifier;
import com.tapjoy.TapjoyVideoNotifier;
import com.tapjoy.TapjoyViewNotifier;

import java.util.Hashtable;

import jp.co.velsavex.VelsavexPoints.VelsavexPointsUtils;
import jp.co.velsavex.NinjaPingPong.R;

/**
 * Helper class for Tap Joy Ad
 */
public class TapJoyHelper 
{
	private static final String TAG = "TapJoyHelper";
	/**
	 * Set by doOnCreate and used by the spend-points notifier for its context and UI thread, so
	 * doOnCreate must run before any points are spent.
	 */
	static Activity _activity;
	private static TapjoyNotifier tapjoyNotifier = null;
	private static TJEvent directPlayEvent;
	private static TJEventCallback tJEventCallback = null;
	private static TapjoyVideoNotifier tapjoyVideoNotifier = null;
	private static TapjoyViewNotifier tapjoyViewNotifier = null;
	private static TapjoyEarnedPointsNotifier tapjoyEarnedPointsNotifier = null;
	private static TapjoyConnectNotifier tapjoyConnectNotifier = null;
	private static TapjoySpendPointsNotifier tapjoySpendPointsNotifier = null;
	private static TapjoyOffersNotifier tapjoyOffersNotifier = null;
	/**
	 * True after an earnedTapPoints callback until autoSpendPoints or spendAllTapPoints consumes
	 * it.
	 */
	private static boolean earnedPoints = false;	
	/**
	 * Accumulates earned amounts between spends; after a spend response it is replaced by the
	 * balance the server reports.
	 */
	static int points = 0;
	static int alertPoints = 0;
	private static Hashtable<String, Object> connectFlags = null;
	/**
	 * True until the first doOnResume, which only clears it; this keeps appResume and appPause
	 * from being called before the first resume has passed.
	 */
	private static boolean shouldTransition = true;
	
	public static void doOnCreate(Activity activity)
	{
		_activity = activity;
		// Call this on start of an Activity		
	    connectFlags = new Hashtable<String, Object>();
	    // Connect flags are passed as a string-keyed table; here only logging is turned on.
	    connectFlags.put("enable_logging", "true");
	    TapjoyConnect.requestTapjoyConnect(activity.getApplicationContext(), activity.getResources().getString(R.string.TapJoy_AppID), activity.getResources().getString(R.string.TapJoy_SecretKey), connectFlags, getNewTapjoyConnectNotifier(activity));
	}
	
	public static void doOnResume()
	{
		TapjoyConnect.getTapjoyConnectInstance().enableDisplayAdAutoRefresh(true);
	
		// Trace: after create, the first resume clears the flag without calling appResume; the
		// next pause calls appPause and the following resume calls appResume.
		if(shouldTransition) 
		{
			shouldTransition = false;
		} 
		else 
		{
			TapjoyConnect.getTapjoyConnectInstance().appResume();
			Log.i(TAG, "Start of Tapjoy session");
		}
	}
	
	public static void doOnPause()
	{
		//TapJoy stuff
        TapjoyConnect.getTapjoyConnectInstance().enableDisplayAdAutoRefresh(false);
        
        // Still true only before the first resume, so a pause at that point does not call
        // appPause.
        if(!shouldTransition) 
        {
            TapjoyConnect.getTapjoyConnectInstance().appPause();
            Log.i(TAG, "End of Tapjoy session");        	
        }						
		
	}
	
	public static boolean isEarnedPoints() {
		return earnedPoints;
	}
	
	public static void getTapPoints() {
		TapjoyConnect.getTapjoyConnectInstance().getTapPoints(getTapJoyNotifier());
	}
	
	public static int spendAllTapPoints() {
		// The notifier passed here only logs the balance, so the earnedPoints check below reflects
		// earlier earnedTapPoints callbacks, not this request.
		TapjoyConnect.getTapjoyConnectInstance().getTapPoints(getTapJoyNotifier());
		
		if (earnedPoints) {
			
			int pointsToSend = points;
			// Spends the whole accumulated total; the spend notifier later credits it locally and
			// replaces points with the reported balance.
			TapjoyConnect.getTapjoyConnectInstance().spendTapPoints(points, getTapjoySpendPointsNotifier());
			earnedPoints = false;
			
			if (points == 0) pointsToSend = points;
			else pointsToSend = 0;
			
			return pointsToSend;
		}
		 
		return 0;
	}
	
	public static void showOffersWall() {
		TapjoyConnect.getTapjoyConnectInstance().showOffers(getTapjoyOffersNotifier());
	}
	
	private static void autoSpendPoints() {
		
		// earnedPoints is cleared before spending, so a repeated call spends nothing until another
		// earning arrives; a zero total skips the request.
		if (earnedPoints) {
			Log.i(TAG, "Points to spend:" + points);
			earnedPoints = false;
			if (points != 0) {
				TapjoyConnect.getTapjoyConnectInstance().spendTapPoints(points, getTapjoySpendPointsNotifier());
			}
		}
		
	}
	
	private static TapjoyConnectNotifier getNewTapjoyConnectNotifier(final Activity activity) {
		// Built once, so the activity captured by the first call is the one every later connect
		// success uses.
		if (tapjoyConnectNotifier == null) {
			tapjoyConnectNotifier = new TapjoyConnectNotifier() {
				
				public void connectSuccess() {
					onConnectSuccess(activity);
				}
				
				public void connectFail() {
					onConnectFail();
				}
			};
		}
		
		return tapjoyConnectNotifier;
		
	}
	
	private static void onConnectSuccess(final Activity activity) {
		// Preloads direct play content
        directPlayEvent = new TJEvent(activity, "", getTJEventCallback());
        directPlayEvent.enablePreload(true);
        directPlayEvent.send();
	        
        // These notifiers are registered only after a successful connection, so after a failed
        // connect earnings never reach autoSpendPoints.
        TapjoyConnect.getTapjoyConnectInstance().setEarnedPointsNotifier(getTapjoyEarnedPointsNotifier());
        TapjoyConnect.getTapjoyConnectInstance().setTapjoyViewNotifier(getTapjoyViewNotifier());
        TapjoyConnect.getTapjoyConnectInstance().setVideoNotifier(getTapjoyVideoNotifier());	         
	}
	
	private static void onConnectFail() {
		Log.e(TAG, "Tapjoy connect call failed.");
	}
	
	private static TJEventCallback getTJEventCallback() {
		
		if (tJEventCallback == null) {
			
			tJEventCallback = new TJEventCallback() {

				public void sendEventCompleted(TJEvent event, boolean contentIsAvailable) {
					Log.i(TAG, "Tapjoy send event 'video_unit' completed, contentAvailable: " + contentIsAvailable);
				}

				public void sendEventFail(TJEvent event, TJError errorCode) {
					Log.i(TAG, "Tapjoy send event 'video_unit' failed with error: " + errorCode.message);
				}

				public void contentIsReady(TJEvent event, int contentType) {
			        Log.i(TAG, "Tapjoy direct play content is ready");
			        switch (contentType) {
			            default:
			                break;
			        }
			    }

				public void contentDidShow(TJEvent event) {
					Log.i(TAG, "Tapjoy direct play content did show");
				}

				public void contentDidDisappear(TJEvent event) {
					Log.i(TAG, "Tapjoy direct play content did disappear");					
				}

				public void didRequestAction(final TJEvent event, final TJEventRequest request) {
				}
			};			
		}
		
		return tJEventCallback;
		
	} 
	
	private static TapjoyNotifier getTapJoyNotifier() {
		
		if (tapjoyNotifier == null) {
			
			tapjoyNotifier = new TapjoyNotifier() {
				
			     public void getUpdatePointsFailed(String error) {
			    	 Log.i(TAG, "getTapPoints error: " + error);	            
			     }
			     
				public void getUpdatePoints(String currencyName, int pointTotal) {
		            
					Log.v(TAG,"currencyName: " + currencyName);
		            Log.v(TAG,"pointTotal: " + pointTotal);				
				}
			};
		}
		
		return tapjoyNotifier;
	}
	
	private static TapjoyVideoNotifier getTapjoyVideoNotifier() {
		if (tapjoyVideoNotifier == null) {
			
			tapjoyVideoNotifier = new TapjoyVideoNotifier() {
				
				public void videoStart() {
					Log.i(TAG, "video has started");
				}
				
				public void videoError(int statusCode) {
					Log.i(TAG, "there was an error with the video: " + statusCode);
				}
				
				public void videoComplete() {
					Log.i(TAG, "video has completed");
					
					// Refreshes the balance after a video; the result only reaches the logging
					// notifier.
					TapjoyConnect.getTapjoyConnectInstance().getTapPoints(getTapJoyNotifier());
				}
			};			
		}
		
		return tapjoyVideoNotifier;
		
	}
		
	private static TapjoyViewNotifier getTapjoyViewNotifier() {
		if (tapjoyViewNotifier == null) {
			
			tapjoyViewNotifier = new TapjoyViewNotifier() {
				
				public void viewWillOpen(int viewType) {
					Log.i(TAG, "viewWillOpen");
				}
				
				public void viewWillClose(int viewType) {
					Log.i(TAG, "viewWillClose");
				}
				
				public void viewDidOpen(int viewType) {
					Log.i(TAG,"viewDidOpen");
				}
				
				public void viewDidClose(int viewType) {
					Log.i(TAG,"viewDidClose");
					
					// The same logging-only balance refresh as after a video, here run when a
					// Tapjoy view closes.
					TapjoyConnect.getTapjoyConnectInstance().getTapPoints(getTapJoyNotifier());
				}
			};	
		}
		
		return tapjoyViewNotifier;
		
	}
	
	private static TapjoyEarnedPointsNotifier getTapjoyEarnedPointsNotifier() {
		
		if (tapjoyEarnedPointsNotifier == null) {
			
			tapjoyEarnedPointsNotifier = new TapjoyEarnedPointsNotifier() {
				
				    public void earnedTapPoints(int amount) 
				    {
				      	// Example: points 0, earn 50, so points becomes 50 and earnedPoints true,
				      	// and autoSpendPoints then requests a spend of 50.
				      	earnedPoints = true;
				    	points += amount;				      	
				    	autoSpendPoints();
				    }
				   
			};			
		}
		
		return tapjoyEarnedPointsNotifier;
	}
	
	private static TapjoySpendPointsNotifier getTapjoySpendPointsNotifier() {
		if (tapjoySpendPointsNotifier == null) {
			
			tapjoySpendPointsNotifier = new TapjoySpendPointsNotifier() {
				    public void getSpendPointsResponse(String currencyName, int pointTotal) {
				    	Log.e(TAG, "Points after spent it:" + pointTotal);
				    	// Credits the amount just spent, held in points, to the local store under
				    	// the key BirdMan2, adding it to the current stored value.
				    	VelsavexPointsUtils.setVelsavexPoints(_activity.getApplicationContext(), "BirdMan2", VelsavexPointsUtils.getVelsavexPoints(_activity.getApplicationContext(), "BirdMan2") + points);
				    	// Copied because the dialog runs later on the UI thread, after points has
				    	// been replaced by pointTotal below.
				    	alertPoints = points;
				    	_activity.runOnUiThread(new Runnable() {
							public void run() {
								new AlertDialog.Builder(_activity)
								.setMessage(alertPoints + "Pt無料でGet！")
								.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();								
									}
								})
								.show();
							}
						});
				    	
				    	// Example: spending 50 with a reported balance of 0 adds 50 to the local
				    	// store, shows 50 in the dialog and leaves points at 0.
				    	points = pointTotal;
				    	
				    }

				    public void getSpendPointsResponseFailed(String error) {
				    	Log.e(TAG, "Error spending points:" + error);
				    }
			};			
		}
		
		return tapjoySpendPointsNotifier;
		
	}
	
	private static TapjoyOffersNotifier getTapjoyOffersNotifier() {
		
		if (tapjoyOffersNotifier == null) {
			tapjoyOffersNotifier = new TapjoyOffersNotifier() {
				
				public void getOffersResponse() {
					Log.e(TAG, "wall is showing:");					
				}
				
				public void getOffersResponseFailed(String errorString) {
					Log.e(TAG, "error showin wall:" + errorString);
				}
			};			
		}
		
		return tapjoyOffersNotifier;		
	}
	
}
