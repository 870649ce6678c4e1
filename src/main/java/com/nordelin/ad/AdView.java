package com.nordelin.ad;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.os.Handler;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

/**
 * AdView public class, extends relativelayout class and provides the methods
 * for displaying the ad within an activity
 */

public class AdView extends RelativeLayout implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
		MediaPlayer.OnPreparedListener {

	private BroadcastReceiver screenReceiver;
	Context context;
	String appId;
	private String sdkVersion = "1.1.0";
	public boolean bannerMode = true; // View ad (or icon)
	String carrierName = "";
	VideoView videoView = null;
	private ProgressBar progressBar;
	private int savedPosition = 0;
	boolean paused = false;
	String sessionId;
	private String adType = "banner";
	float playbackTime = 0; // Time we stopped playback (for tracking)
	boolean hasError = false; // Keep track of any errors
	private boolean testMode = false; // On for debugging
	HashMap<String, String> adMetadata;
	ArrayList<HashMap<String, String>> ads;
	private AdFetchTask fetchTask; // Background HTTP task
	AdClickTask trackingTask; // Background tracking task
	int campaignType;
	int adIndex = 0; // Currently active ad index
	boolean started;
	boolean stopped = false; // Has ad stopped yet?
	Object lock = new Object();
	String movieUrl; // Current ad url
	AdListener adListener; // Our ad listener, null if not set.
	private boolean autoStart = false; // Used for XML layout config
	/**
	 * Shared by every AdView. setupView treats a view that already carries this id as a duplicate
	 * and does not build its player; every other view takes this id.
	 */
	private static int adViewId = 1713033990; // A constant 'almost' unique id so
												// we can test for duplicates
	private final Handler handler = new Handler();
	/**
	 * Posted one second after a fresh start in onPrepared to track the video position.
	 */
	private final Runnable refreshRunnable = new RefreshRunnable(this);
	protected boolean windowVisible; // Is the window visible?
	boolean iconMode; // True in icon (square) mode

	/**
	 * Creates an empty view without an app id
	 * 
	 * @param context
	 *            Our app context
	 */
	public AdView(Context context) {
		super(context);
	}

	/**
	 * Creates the view from an XML layout
	 * 
	 * @param context
	 *            Context passed to class from app
	 * @param attrs
	 *            AttributeSet from XML or constructor subclass
	 */
	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// Get the app id passed in
		appId = attrs.getAttributeValue(null, "appid");
		// Without an appid attribute the view stays empty: no context is stored and setupView
		// never runs, so adStart later returns at once.
		if (appId != null) {
			
			// Get optional parameters
			if (attrs.getAttributeBooleanValue(null, "icon", false)) {
				bannerMode = false;
				adType = "icon";
			}
			testMode = attrs.getAttributeBooleanValue(null, "test", false);
			// Views declared in XML start fetching as soon as setupView finishes; views built from
			// code wait for adStart.
			autoStart = true;

			// Save context and setup the view
			this.context = context;
			setupView();
		}
	}

	/**
	 * Creates the view from code
	 * 
	 * @param context
	 *            Context passed to class from app
	 * @param appId
	 *            Passed in from the app
	 * @param icon
	 *            If icon true then icon mode (square) otherwise banner mode
	 *            (rectangular)
	 * @param {optional} test	Test mode on or off
	 */
	public AdView(Context context, String appId, boolean icon, boolean... test) {
		super(context);
		if (appId != null) {
			if (icon) {
				bannerMode = false;
				adType = "icon";
			}
			this.context = context;
			this.appId = appId;
			// The test argument is optional. Only its first value is read, and with no value test
			// mode stays off.
			if(test.length > 0){
				testMode = test[0];
			}
			setupView();
		}
	}

	/**
	 * Fetches the ad config again
	 */
	void refetchAd() {
		fetchAdConfig();
	}

	/**
	 * Ad complete event
	 * 
	 * @param finished
	 *            Sent as cancel flag 0 when true, 1 when false
	 */
	void trackEnd(boolean finished) {
		final int cancelFlag = finished ? 0 : 1;

		// Format: {endPath}?t={transactionId}&s={publisherId}&ty={sessionId}&c={campaignId}&a={placementId}&dt={deviceType}&dv={deviceVersion}&cr={carrierName}&lb={label}&cf={cancelFlag}&pt={playbackTime}
		playbackTime = Float.parseFloat((videoView.getCurrentPosition() / 1000) + "." + (videoView.getCurrentPosition() / 100) % 10);
		String endUrl = null;
		String carrier = null;
		try {
			// No end beacon is sent before an ad list has arrived.
			if (ads == null)
				return;
			// The base url is stored encoded in the ad map, so it is decoded before the path is
			// appended. The carrier is encoded because it goes into the query.
			endUrl = URLDecoder.decode(ads.get(adIndex).get("endUrl"), "UTF-8");
			carrier = URLEncoder.encode(carrierName, "UTF-8");

		} catch (UnsupportedEncodingException e) {
		}

		String placementId = null;
		// Each mode has its own placement id in the ad map.
		if (bannerMode) {
			placementId = ads.get(adIndex).get("bannerId");
		} else {
			placementId = ads.get(adIndex).get("squareId");
		}
		// The label argument is null, so %s writes the text null into lb.
		String url = String.format("%s%s?t=%s&s=%s&ty=%s&c=%s&a=%s&dt=%s&dv=%s&cr=%s&lb=%s&cf=%d&pt=%.1f", endUrl, ads.get(adIndex).get("endPath"), ads.get(adIndex)
				.get("transactionId"), appId, sessionId, ads.get(adIndex).get("campaignId"), placementId, "Android", android.os.Build.VERSION.RELEASE, carrier, null,
				cancelFlag, playbackTime);
		trackingTask = new AdClickTask(this);
		// The second argument tells the task which event this is.
		trackingTask.execute(url, "end");
	}

	/**
	 * Creates the video view and progress bar and starts the ad if set to auto start
	 */
	private void setupView() {

		// Check to see the phone state permission has been granted before getting carrier name
		if (context.getPackageManager().checkPermission(Manifest.permission.READ_PHONE_STATE, context.getPackageName()) == 0) {
			// Phone state permission ok
			TelephonyManager tMan = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (tMan != null) {
				carrierName = tMan.getSimOperatorName();
			} 
		}

		videoView = new VideoView(context);
		
		setBackgroundColor(Color.TRANSPARENT);
		videoView.setBackgroundColor(Color.TRANSPARENT);

		// This view receives the player's prepared, completion and error callbacks.
		videoView.setOnPreparedListener(this);
		videoView.setOnCompletionListener(this);
		videoView.setOnErrorListener(this);

		// Check for duplicates
		if (getId() == adViewId) {
			// Hiding and reporting happen only when a listener is already set.
			if (adListener != null) {
				setVisibility(View.GONE);
				AdResult result = new AdResult("DuplicateError");
				adListener.failedToReceiveAd(result);
			}
		} else {

			// Get focus for video view
			videoView.requestFocus();
			videoView.setZOrderMediaOverlay(true);
			
			// Set our ad view id
			setId(adViewId);
			
			// Initial layout for video ad
			LayoutParams mvParams;

			// Adding 0.5 before the int cast rounds to the nearest pixel. With a scale of 2.0 the
			// icon is 120 x 120 px and the banner 100 px high.
			float scale = AdView.getDisplayScale(this.getContext());
			// Icon mode uses a 60 x 60 square scaled to the display,
			// banner mode a strip 50 high

			if (!bannerMode) {
				iconMode = true;
				int sizeInPx = (int) (60.0f * scale + 0.5f);
				mvParams = new LayoutParams(sizeInPx, sizeInPx);
				addView(videoView, mvParams);
				// In icon mode the container is also sized to the square, while a banner keeps its
				// own layout params.
				setLayoutParams(new LayoutParams(sizeInPx, sizeInPx));
			} else {
				mvParams = new LayoutParams(LayoutParams.WRAP_CONTENT, (int) (50 * scale + 0.5f));
				addView(videoView, mvParams);
			}

			// Add a progress bar
			progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
			progressBar.setIndeterminate(true);
			addView(progressBar);

			// Auto start ad
			if (autoStart) {
				adStart();
			}
		}

	}

	/**
	 * Test network connectivity
	 * 
	 * @param context is the Android Application context
	 * @return true if the active network is connected
	 */
	static boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivity.getActiveNetworkInfo();
		if (null == info) {
			return false;
		}
		return info.isConnected();
	}

	/**
	 * Register the intent filter for screen notifications, in place of the previous receiver
	 */
	private void registerScreenReceiver() {
		// Unregistering first keeps repeated adStart calls from leaving several receivers
		// registered.
		unregisterScreenReceiver();
		IntentFilter theFilter = new IntentFilter();
		/** System Defined Broadcast */
		theFilter.addAction(Intent.ACTION_SCREEN_OFF);
		theFilter.addAction(Intent.ACTION_SCREEN_ON);

		screenReceiver = new ScreenReceiver(this);
		context.registerReceiver(screenReceiver, theFilter);
	}

	/**
	 * Unregister the screen notofication filter
	 */
	private void unregisterScreenReceiver() {
		try {
			// Throws when the receiver is not registered, which includes the first call while it
			// is still null. The exception is swallowed so stop and registerScreenReceiver work in
			// any state.
			context.unregisterReceiver(screenReceiver);
		} catch (Exception e) {
		}
	}

	/**
	 * Send get request for ad meta given placement id
	 */
	private void fetchAdConfig() {
		
		// Load the stored session id or create one
		if (sessionId == null) {
			// The session id persists across launches under "ty". A random UUID is created and
			// saved only when none is stored.
			SharedPreferences settings = context.getSharedPreferences("ty", 0);
			String sessionUdid = settings.getString("ty", "");
			if (sessionUdid == "") {
				sessionUdid = UUID.randomUUID().toString();
				SharedPreferences.Editor editor = settings.edit();
				editor.putString("ty", sessionUdid);
				editor.commit();

			}
			sessionId = sessionUdid;

		}

		Uri.Builder builder = new Uri.Builder();
		builder.scheme("https");

		// For testing in simulator the carrier name is always 'Simulator'
		if (testMode) {
			// Overwrites the field, so later tracking urls also carry this carrier name.
			carrierName = "Simulator";
		}

		builder.authority("adserver.example");
		builder.path("/v5/vdr.php");
		builder.appendQueryParameter("s", appId);
		builder.appendQueryParameter("ty", sessionId);
		builder.appendQueryParameter("dt", "Android");
		builder.appendQueryParameter("dv", android.os.Build.VERSION.RELEASE);
		builder.appendQueryParameter("cr", carrierName);
		builder.appendQueryParameter("sv", sdkVersion);

		// Override to icon if icon set on initialization
		builder.appendQueryParameter("type", adType);

		// Build the full url
		String url = builder.toString();

		// Start an asynchronous task to get the data for placement from server
		fetchTask = new AdFetchTask(this);
		// Kept in a field so stop() can cancel the request.
		fetchTask.execute(url);
	}

	/**
	 * Pauses playback and stores our current frame
	 */
	final void pausePlayback() {
		// The end beacon is sent once per pause. The paused flag suppresses repeats, and nothing
		// is sent after an error.
		if (!paused && !hasError) {
			trackEnd(false);
			paused = true;
		}
		videoView.pause();
		// Read back by resumePlayback to continue from this frame.
		savedPosition = videoView.getCurrentPosition();
	}

	/**
	 * Resume playback from position
	 */
	final void resumePlayback() {
		if (paused) {
			paused = false;
		}
		// Without a connection playback is not started. The error is reported only when a listener
		// is set.
		if (isNetworkAvailable(context)) {
			// Try and resume from saved frame position for current ad
			if (savedPosition > 0) {
				videoView.seekTo(savedPosition);
			}

			// Try and start video playback
			try {
				videoView.start();
			} catch (Exception e) {
				if (adListener != null) {
					hasError = true;
					setVisibility(View.GONE);
					AdResult result = new AdResult("Player error");
					adListener.failedToReceiveAd(result);
				}
			}
		} else {
			if (adListener != null) {
				hasError = true;
				setVisibility(View.GONE);
				AdResult result = new AdResult("Connection error1");
				adListener.failedToReceiveAd(result);
			}
		}
	}

	/**
	 * Returns scaledDensity, which also follows the user's font size setting, so ad sizes change
	 * with it.
	 */
	public static float getDisplayScale(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		return dm.scaledDensity;
	}

	/**
	 * Start ad video event
	 */
	private void trackStart() {
		// {startPath}?t={transactionId}&s={publisherId}&ty={sessionId}&c={campaignId}&a={placementId}&dt={deviceType}&dv={deviceVersion}&cr={carrierName}&lb={label}
		String endUrl = null;
		String carrier = null;
		try {
			if (ads == null)
				return;
			// The start beacon uses the same base url as the end beacon, with startPath appended.
			endUrl = URLDecoder.decode(ads.get(adIndex).get("endUrl"), "UTF-8");
			carrier = URLEncoder.encode(carrierName, "UTF-8");

		} catch (UnsupportedEncodingException e) {
		}

		String placementId = null;
		if (bannerMode) {
			placementId = ads.get(adIndex).get("bannerId");
		} else {
			placementId = ads.get(adIndex).get("squareId");
		}
		String url = String.format("%s%s?t=%s&s=%s&ty=%s&c=%s&a=%s&dt=%s&dv=%s&cr=%s&lb=%s", endUrl, ads.get(adIndex).get("startPath"), ads.get(adIndex).get("transactionId"),
				appId, sessionId, ads.get(adIndex).get("campaignId"), placementId, "Android", android.os.Build.VERSION.RELEASE, carrier, null);
		trackingTask = new AdClickTask(this);
		trackingTask.execute(url, "start");
	}

	/**
	 * Same url as trackEnd with the cancel flag fixed at 0, but it is only returned, not sent.
	 * Unlike trackEnd it does not check for a missing ad list.
	 */
	final String buildEndTrackingUrl() {
		// {endPath}?t={transactionId}&s={publisherId}&ty={sessionId}&c={campaignId}&a={placementId}&dt={deviceType}&dv={deviceVersion}&cr={carrierName}&lb={label}&cf={cancelFlag}&pt={playbackTime}

		playbackTime = Float.parseFloat((videoView.getCurrentPosition() / 1000) + "." + (videoView.getCurrentPosition() / 100) % 10);
		String endUrl = null;
		String carrier = null;
		try {
			endUrl = URLDecoder.decode(ads.get(adIndex).get("endUrl"), "UTF-8");
			carrier = URLEncoder.encode(carrierName, "UTF-8");

		} catch (UnsupportedEncodingException e) {
		}

		String placementId = null;
		if (bannerMode) {
			placementId = ads.get(adIndex).get("bannerId");
		} else {
			placementId = ads.get(adIndex).get("squareId");
		}
		String url = String.format("%s%s?t=%s&s=%s&ty=%s&c=%s&a=%s&dt=%s&dv=%s&cr=%s&lb=%s&cf=%d&pt=%.1f", endUrl, ads.get(adIndex).get("endPath"), ads.get(adIndex)
				.get("transactionId"), appId, sessionId, ads.get(adIndex).get("campaignId"), placementId, "Android", android.os.Build.VERSION.RELEASE, carrier, null, 0,
				playbackTime);

		return url;
	}

	/**
	 * Click track event
	 */
	private void trackClick() {
		// {clickPath}?t={transactionId}&s={publisherId}&ty={sessionId}&c={campaignId}&a={placementId}&dt={deviceType}&dv={deviceVersion}&cr={carrierName}&lb={label}
		String endUrl = null;
		String carrier = null;
		try {
			endUrl = URLDecoder.decode(ads.get(adIndex).get("endUrl"), "UTF-8");
			carrier = URLEncoder.encode(carrierName, "UTF-8");

		} catch (UnsupportedEncodingException e) {
		}
		String placementId = null;
		if (bannerMode) {
			placementId = ads.get(adIndex).get("bannerId");
		} else {
			placementId = ads.get(adIndex).get("squareId");
		}
		String url = String.format("%s%s?t=%s&s=%s&ty=%s&c=%s&a=%s&dt=%s&dv=%s&cr=%s&lb=%s", endUrl, ads.get(adIndex).get("clickPath"), ads.get(adIndex).get("transactionId"),
				appId, sessionId, ads.get(adIndex).get("campaignId"), placementId, "Android", android.os.Build.VERSION.RELEASE, carrier, null);
		trackingTask = new AdClickTask(this);
		trackingTask.execute(url, "click");
	}

	/**
	 * Opens the full video landing page: the click is tracked, then AdActivity opens
	 */
	final void openLandingActivity() {
		// Only the click beacon is sent from here.
		trackClick();
	}

	/**
	 * Records that the ad list could not be loaded
	 */
	final void markLoadFailed(boolean failed) {
		hasError = failed;
	}

	/**
	 * Reset ad and start playing event
	 */
	public void adStart() {
		// A view created without an app id has no player, so this does nothing. This also applies
		// after stop(), which clears videoView.
		if (videoView == null || appId == null) {
			return;
		}

		stopped = false;
		hasError = false;

		// Registered before the fetch so screen on and off events are seen while the first ad
		// loads.
		registerScreenReceiver();

		fetchAdConfig();

	}

	/**
	 * Called after View is initialized and the video player is attached to
	 * window
	 */
	@Override
	protected void onAttachedToWindow() {

		super.onAttachedToWindow();
	}

	/**
	 * Called when player has completed playing media
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {

		// Spinner is shown while the next ad loads.
		progressBar.setVisibility(View.VISIBLE);

		// Ad has finished and since it's sequential then we track as an ad end

		trackEnd(true);

		savedPosition = 0;
		videoView.stopPlayback();
		// Ads play in list order. After the last one the index returns to 0 and a new config is
		// fetched.
		if (ads.size() > adIndex + 1) {
			adIndex++;

			if (!bannerMode) {
				movieUrl = ads.get(adIndex).get("squareMovieUrl");
			} else {
				movieUrl = ads.get(adIndex).get("bannerMovieUrl");
			}

			if (isNetworkAvailable(context)) {
				videoView.setVideoURI(null);
				videoView.setVideoURI(Uri.parse(movieUrl));

			} else {
				if (adListener != null) {
					hasError = true;
					setVisibility(View.GONE);
					AdResult result = new AdResult("Connection error2");
					adListener.failedToReceiveAd(result);
				}

			}
		} else {
			adIndex = 0;
			videoView.setOnTouchListener(null);
			fetchAdConfig();
		}
	}

	/**
	 * Called when the ad views are detached from the window (i.e. they went off
	 * screen)
	 */
	@Override
	protected void onDetachedFromWindow() {

		// Set before the listener is told, so any check it makes already sees the view as stopped.
		stopped = true;
		if (adListener != null) {
			AdResult result = new AdResult("Detached from window");
			adListener.detachedFromWindow(result);
		}

		stop();
		super.onDetachedFromWindow();
	}

	/**
	 * Called when the player reports an error
	 */
	@Override
	public boolean onError(MediaPlayer p, int what, int extra) {
		if (adListener != null) {
			hasError = true;
			setVisibility(View.GONE);
			AdResult result = new AdResult("Connection error3");
			adListener.failedToReceiveAd(result);
		}
		// Returning false makes MediaPlayer also call onCompletion, which sends an end beacon and
		// moves to the next ad.
		return false;
	}

	/**
	 * Called when the MediaPlayer is ready (has buffered enough media and can
	 * play) If windowVisible flag is true
	 */
	@Override
	public void onPrepared(MediaPlayer mp) {
		// If media is prepared then we don't need progress bar.
		if (windowVisible) {
			progressBar.setVisibility(View.INVISIBLE);
			resumePlayback();
			// Start running the timer to check position in video
			if (savedPosition == 0) {
				// Start beacon and position timer run only on a fresh start, not on a resume from
				// a saved frame.
				trackStart();
				handler.postDelayed(refreshRunnable, 1000);
			}
		} else {
			// Prepared while the window is hidden, so the video is held until it becomes visible.
			pausePlayback();
		}

	}

	/**
	 * Called when the visibility of the view changes
	 */
	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);

		if (videoView != null) {
			if (visibility == View.VISIBLE) {
				// Only playback that had progressed is resumed here; a first start comes from
				// onPrepared.
				if (savedPosition > 0) {
					resumePlayback();
				}
				windowVisible = true;
			} else {
				pausePlayback();
				windowVisible = false;
			}
		}

	}

	/**
	 * Public method to set the ad listener
	 * 
	 * @param al
	 *            The app implementation of the ad listener
	 */
	public void setAdListener(AdListener al) {
		this.adListener = al;
	}

	/**
	 * Stop ads
	 */
	public void stop() {
		stopped = true;
		unregisterScreenReceiver();
		if (fetchTask != null) {
			fetchTask.cancel(true);
		}
		if (trackingTask != null) {
			trackingTask.cancel(true);
		}
		if (videoView != null) {
			videoView.stopPlayback();
			// Once cleared, adStart returns early, so a stopped view cannot be restarted.
			videoView = null;
		}
		if (progressBar != null) {
			progressBar.setVisibility(View.GONE);
		}
		removeAllViews();
		setVisibility(View.GONE);
	}
}
