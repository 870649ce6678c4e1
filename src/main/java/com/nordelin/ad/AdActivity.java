/*
 * Shows a video ad above a scrolling details panel and reports playback to a tracking server
 * through start and end beacons. onCreate reads the app id, device id, carrier and a map of ad
 * fields from the launching Intent, builds every view in code, and points the VideoView at the
 * ad's movie URL only when a network is connected. updateProgress sends the start beacon on its
 * first call and reposts positionUpdater through the Handler each second while the video plays.
 * Within this class, sendEndBeacon is called from onKeyDown and onUserLeaveHint with skip set, and
 * the leaving flag decides which end URL it sends. Each listener and background task is built with
 * a reference to this activity.
 */
package com.nordelin.ad;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;

public class AdActivity extends Activity {
    VideoView videoView;
    private RelativeLayout videoContainer;
    private LinearLayout rootLayout;
    private FrameLayout frameLayout;
    String title;
    String buttonText;
    private ImageView iconView;
    ImageView playButton;
    Context context;
    String appId;
    String udid;
    String carrier;
    /**
     * Sent as the whole end beacon URL, with no query added, once leaving is true.
     */
    private String bannerEndUrl;
    /**
     * Seconds played when the end beacon is built, kept to one decimal place.
     */
    private float playedSeconds;
    /**
     * Set by onUserLeaveHint so that the next sendEndBeacon call takes the bannerEndUrl branch.
     */
    private boolean leaving = false;
    /**
     * Delay in milliseconds between progress ticks, so the start beacon check and the repost
     * happen once a second while playing.
     */
    final static long UPDATE_INTERVAL_MS = 1000L;
    ProgressBar progressBar;
    /**
     * Ad fields keyed by name, such as title, endUrl, endPath, startPath, fullMovieUrl and
     * iconUrl; text values are passed through URLDecoder before use.
     */
    HashMap adData;
    static long lastToggleTime;
    final Handler handler = new Handler();
    final Runnable positionUpdater = new ProgressTicker(this);
    /**
     * While true, onKeyDown treats back as leaving fullscreen rather than closing the activity.
     */
    boolean fullscreen = false;
    /**
     * When true, onKeyDown and onUserLeaveHint skip their unfinished-video end beacon.
     */
    boolean completed = false;
    /**
     * Keeps the start beacon to a single send however many times updateProgress runs.
     */
    private boolean startBeaconSent = false;
    /**
     * Size the video is laid back out to when back leaves fullscreen; onKeyDown uses these as the
     * right and bottom edges.
     */
    float originalWidth;
    float originalHeight;	
	
	/**
	 * Builds the end beacon and hands it to TrackingPingTask with the tag "end". With skip true
	 * the cf parameter is 1, otherwise 0; the leaving branch ignores skip entirely.
	 */
	final void sendEndBeacon(boolean skip){
        int closed = skip ? 1 : 0;
		if (leaving){
			new TrackingPingTask(this).execute(bannerEndUrl, "end");
		} else {
			// Converts the position in milliseconds to seconds with one decimal by building a
			// string: for 12345 ms, 12345/1000 is 12 and 12345/100%10 is 3, giving 12.3. Integer
			// division truncates, so 12399 ms also gives 12.3.
			playedSeconds = Float.parseFloat((videoView.getCurrentPosition()/1000) + "." + (videoView.getCurrentPosition()/100%10));
            //Complete beacon
			String baseUrl = null;
            try {
                // endUrl is stored URL-encoded and its decoded form is the base that endPath is
                // appended to. Every Java runtime must support UTF-8, so the catch is not expected
                // to run; if it did, baseUrl would stay null and format would print "null".
                baseUrl = URLDecoder.decode((String) adData.get("endUrl"), "UTF-8");
            } catch (UnsupportedEncodingException e) {
            }
            // Each query value comes from the argument in the same position: t gets transactionId,
            // s appId, ty udid, c campaignId, a fullId, dt the fixed "Android", dv
            // Build.VERSION.RELEASE, cr carrier, cf 1 or 0, and pt playedSeconds with one decimal,
            // so 12.3 prints as pt=12.3.
            String parameters = String.format("%s%s?t=%s&s=%s&ty=%s&c=%s&a=%s&dt=%s&dv=%s&cr=%s&cf=%d&pt=%.1f",
                    baseUrl,adData.get("endPath"), adData.get("transactionId"), appId, udid, adData.get("campaignId"), adData.get("fullId"), "Android", Build.VERSION.RELEASE, carrier, closed, playedSeconds);

            new TrackingPingTask(this).execute(parameters, "end");

		}
	}

    /**
     * Same URL scheme as the complete beacon but with startPath and without cf and pt, sent with
     * the "start" tag. It also takes the decoded endUrl as its base.
     */
    private void sendStartBeacon(){
        //Start beacon
        String baseUrl = null;
        try {
            baseUrl = URLDecoder.decode((String) adData.get("endUrl"), "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        String parameters = String.format("%s%s?t=%s&s=%s&ty=%s&c=%s&a=%s&dt=%s&dv=%s&cr=%s",
                baseUrl,adData.get("startPath"), adData.get("transactionId"), appId, udid, adData.get("campaignId"), adData.get("fullId"), "Android", Build.VERSION.RELEASE, carrier);

        new TrackingPingTask(this).execute(parameters, "start");
    }

    /**
     * Progress tick: sends the start beacon on its first run, then runs again while the video plays
     */
    final void updateProgress() {
        if (!startBeaconSent) {
            startBeaconSent = true;
            sendStartBeacon();
        }
        // Reposts only while playing; once playback is paused or over, the chain stops until
        // positionUpdater is posted again.
        if (videoView.isPlaying()) {
            handler.postDelayed(positionUpdater, UPDATE_INTERVAL_MS);
        }
    }

    /**
     * No active network counts as disconnected; otherwise the result is that network's connected
     * state.
     */
    static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni == null)
            return false;
        else
            return ni.isConnected();
    }

    @Override
    public void finish(){
        super.finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Window flag and feature are set before any content, because requestWindowFeature must be
        // called before setContentView.
        super.onCreate(savedInstanceState);
        //Hide status bar for fullscreen
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        //Remove title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        context = this;
        Intent intent = getIntent();
        appId = intent.getStringExtra("appId");
        udid =  intent.getStringExtra("udid");
        try {
            // The carrier is URL-encoded once here because it goes straight into both beacon query
            // strings.
            carrier = URLEncoder.encode(intent.getStringExtra("carrier"), "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        // Kept exactly as received, without decoding.
        bannerEndUrl = intent.getStringExtra("bannerBeaconEndUrl");
        // All later ad field reads go through this map, cast from the serializable extra keyed
        // "arrayList".
        adData = (HashMap) intent.getSerializableExtra("arrayList");
        try {
            // title and buttonText keep decoded copies, while the two buttons below decode
            // buttonText from the map again.
            title = URLDecoder.decode((String) adData.get("title"), "utf-8");
        } catch (UnsupportedEncodingException e) {
        }
        try {
            buttonText = URLDecoder.decode((String) adData.get("buttonText"), "utf-8");
        } catch (UnsupportedEncodingException e) {
        }

        rootLayout = new LinearLayout(this);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        //Set background color for scroll
        rootLayout.setBackgroundColor(Color.parseColor("#f8f8f8"));
        setContentView(rootLayout);

        // Create a VideoView
        videoContainer = new RelativeLayout(this);
        videoContainer.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        videoView = new VideoView(this);
        videoView.setBackgroundColor(Color.TRANSPARENT);
        // Completion, prepared, error and touch listeners are attached before setVideoURI starts
        // loading the movie.
        videoView.setOnCompletionListener(new CompletionListener(this));
        videoView.setOnPreparedListener(new PreparedListener(this));
        videoView.setOnErrorListener(new ConnectionErrorListener(this));
        videoView.setOnTouchListener(new ExpandToggleListener(this));
        // Without a connection no URI is set and an alert with a Japanese title offers an OK
        // button handled by FinishOnClickListener; the rest of the layout is still built.
        if (isNetworkConnected(this)){
            videoView.setVideoURI(Uri.parse((String) adData.get("fullMovieUrl")));
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("インターネットに接続されていません");
            builder.setPositiveButton("OK", new FinishOnClickListener(this));
            builder.setCancelable(true);
            AlertDialog errorDialog = builder.create();
            errorDialog.show();
        }

        RelativeLayout.LayoutParams videoParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        videoView.setLayoutParams(videoParams);
        videoContainer.addView(videoView);
        frameLayout = new FrameLayout(this);
        LinearLayout.LayoutParams frameParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        // frameLayout draws children in add order: video container at the bottom, then the
        // spinner, then the play button on top.
        frameLayout.addView(videoContainer, frameParams);
        //Spinner - to let the user know whats happening
        progressBar = new ProgressBar(this,null,android.R.attr.progressBarStyleLarge);
        progressBar.setIndeterminate(true);
        LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layout.gravity = Gravity.CENTER;
        frameLayout.addView(progressBar, layout);
        //Play Button
        playButton = new ImageView(this);
        // The play button image loads asynchronously through ImageLoadTask, and the view starts
        // invisible.
        new ImageLoadTask(this,playButton,this).execute("http://media.example/playbutton.png");
        playButton.setOnTouchListener(new SkipTouchListener(this));
        playButton.setVisibility(View.INVISIBLE);
        frameLayout.addView(playButton);
        rootLayout.addView(frameLayout);

        // Scroll view
        ScrollView scroll = new ScrollView(this);

        // Scroll layout
        LinearLayout scrollLayout = new LinearLayout(this);
        scrollLayout.setOrientation(LinearLayout.VERTICAL);

        // Detail layout
        LinearLayout detailLayout = new LinearLayout(this);
        detailLayout.setOrientation(LinearLayout.HORIZONTAL);
        detailLayout.setPadding(10, 10, 10, 10);
        LinearLayout.LayoutParams detailLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        detailLayoutParams.setMargins(15,20,15,0);
        detailLayout.setLayoutParams(detailLayoutParams);
        GradientDrawable detailLayoutBorder = new GradientDrawable();
        detailLayoutBorder.setStroke(2, Color.parseColor("#cccccc"));
        detailLayoutBorder.setColor(Color.WHITE);
        detailLayout.setBackgroundDrawable(detailLayoutBorder);
        //Icon
        if (adData.get("iconUrl") != null){
            iconView = new ImageView(this);
            DisplayMetrics metrics = new DisplayMetrics();
            ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
            // dp to px with rounding: at density 1.5, 60 * 1.5 + 0.5 = 90.5, cast to 90 px.
            int height = (int) (60 * metrics.density + 0.5f); // Convert the dps to pixels, based on density scale
            detailLayout.addView(iconView, new LinearLayout.LayoutParams(height, height));

            ImageLoadTask iconTask = new ImageLoadTask(this,iconView,this);
            String iconUrl = null;
            try {
                iconUrl = URLDecoder.decode((String) adData.get("iconUrl"), "utf-8");
            } catch (UnsupportedEncodingException e) {
            }
            iconTask.execute(iconUrl);
        }
        //Text Layout - Needs bg color
        LinearLayout textLayout = new LinearLayout(this);
        textLayout.setOrientation(LinearLayout.VERTICAL);
        textLayout.setPadding(10,0,0,0);
        // These reused params, margins included, are replaced by the weight-1 params passed to
        // addView when textLayout joins detailLayout, so the text column takes the width the icon
        // leaves.
        textLayout.setLayoutParams(detailLayoutParams);
        textLayout.setBackgroundColor(Color.WHITE);
        TextView titleText = new TextView(this);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,20f);
        titleText.setTypeface(null, Typeface.BOLD);
        titleText.setText(title);
        titleText.setTextColor(Color.BLACK);
        textLayout.addView(titleText);

        //Client Name
        TextView clientName = new TextView(this);
        try {
            clientName.setText(URLDecoder.decode((String) adData.get("clientname"), "utf-8"));
        } catch (UnsupportedEncodingException e) {
        }
        clientName.setTextColor(Color.GRAY);
        textLayout.addView(clientName);

        //Add textlayout to detaillayout
        detailLayout.addView(textLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,1));
        //Install Button
        Button installButton = new Button(this);
        installButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP,12f);
        installButton.setTextColor(Color.parseColor("#007aff"));
        GradientDrawable installButtonBorder = new GradientDrawable();
        installButtonBorder.setStroke(2, Color.parseColor("#007aff"));
        installButtonBorder.setCornerRadius(8f);
        installButtonBorder.setColor(Color.WHITE);
        installButton.setBackgroundDrawable(installButtonBorder);
        try{
            installButton.setText(URLDecoder.decode((String) adData.get("buttonText"), "utf-8"));
        } catch (UnsupportedEncodingException e) {
        }
        // Both install buttons show buttonText, but this one uses ClickThroughListener while the
        // description button uses ClickTouchListener.
        installButton.setOnTouchListener(new ClickThroughListener(this));
        //Button params
        LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonLayoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        textLayout.addView(installButton, buttonLayoutParams);
        detailLayout.setGravity(Gravity.CENTER);

        //Control View
        LinearLayout controlView = new LinearLayout(this);
        controlView.setOrientation(LinearLayout.HORIZONTAL);
        // Weight 0 keeps the control row at its wrapped height; the close and fullscreen buttons
        // inside each take weight 1 and share the spare width equally.
        LinearLayout.LayoutParams controlLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0);
        controlView.setLayoutParams(controlLayoutParams);
        //Close publisher view
        Button closeButton = new Button(this);
        closeButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14f);
        closeButton.setTypeface(null, Typeface.BOLD);
        closeButton.setTextColor(Color.parseColor("#007aff"));
        closeButton.setBackgroundColor(Color.TRANSPARENT);
        closeButton.setText("< アプリに戻る");
        closeButton.setOnTouchListener(new CloseTouchListener(this));
        controlView.addView(closeButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,1));
        //Fullscreen button
        Button fullScreenButton = new Button(this);
        fullScreenButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14f);
        fullScreenButton.setTypeface(null, Typeface.BOLD);
        fullScreenButton.setTextColor(Color.parseColor("#007aff"));
        fullScreenButton.setBackgroundColor(Color.TRANSPARENT);
        fullScreenButton.setText("全画面表示");
        fullScreenButton.setOnTouchListener(new FullscreenTouchListener(this));
        controlView.addView(fullScreenButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,1));
        //Description layout
        LinearLayout descriptionLayout = new LinearLayout(this);
        descriptionLayout.setOrientation(LinearLayout.VERTICAL);
        descriptionLayout.setPadding(10,10,10,10);
        LinearLayout.LayoutParams descriptionParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,3);
        descriptionParams.setMargins(15,0,15,0);
        descriptionLayout.setLayoutParams(descriptionParams);
        descriptionLayout.setBackgroundColor(Color.WHITE);
        GradientDrawable descriptionLayoutBorder = new GradientDrawable();
        descriptionLayoutBorder.setStroke(2, Color.parseColor("#cccccc"));
        descriptionLayoutBorder.setColor(Color.WHITE);
        descriptionLayout.setBackgroundDrawable(descriptionLayoutBorder);
        //Description
        TextView descriptionText = new TextView(this);
        descriptionText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,20f);
        try {
            descriptionText.setText(URLDecoder.decode((String) adData.get("description"), "utf-8"));
        } catch (UnsupportedEncodingException e) {
        }
        descriptionText.setTextColor(Color.BLACK);
        descriptionLayout.addView(descriptionText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        //Install Button
        Button descriptionInstallButton = new Button(this);
        descriptionInstallButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14f);
        descriptionInstallButton.setTextColor(Color.parseColor("#007aff"));
        GradientDrawable descriptionButtonBorder = new GradientDrawable();
        descriptionButtonBorder.setStroke(2, Color.parseColor("#007aff"));
        descriptionButtonBorder.setCornerRadius(8f);
        descriptionButtonBorder.setColor(Color.WHITE);
        descriptionInstallButton.setBackgroundDrawable(descriptionButtonBorder);
        try{
            descriptionInstallButton.setText(URLDecoder.decode((String) adData.get("buttonText"), "utf-8"));
        } catch (UnsupportedEncodingException e) {
        }
        descriptionInstallButton.setOnTouchListener(new ClickTouchListener(this));
        //Button params
        LinearLayout.LayoutParams descriptionButtonParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        descriptionButtonParams.setMargins(0,40,0,0);
        descriptionInstallButton.setLayoutParams(descriptionButtonParams);
        descriptionLayout.addView(descriptionInstallButton);

        //Bottom view
        TextView bottomView = new TextView(this);
        bottomView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,12f);
        bottomView.setTextColor(Color.GRAY);
        bottomView.setText("Ads by SampleAds");
        bottomView.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams bottomParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A 20 px bottom margin leaves space under the footer at the end of the scroll.
        bottomParams.setMargins(0,0,0,20);

        //Add Layouts to layouts
        scrollLayout.addView(detailLayout);
        scrollLayout.addView(controlView);
        scrollLayout.addView(descriptionLayout);
        scrollLayout.addView(bottomView, bottomParams);

        //Add scroll
        scroll.addView(scrollLayout);
        // The scroll section sits below the video frame in the vertical rootLayout.
        rootLayout.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Returns false for every key, including back presses it has already handled.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Fullscreen back button. Restores the normal video layout.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && fullscreen) {
            fullscreen = false;
            // Returning from fullscreen always forces portrait.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            RelativeLayout.LayoutParams relativeLayoutParams =  new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
            relativeLayoutParams.addRule( RelativeLayout.ALIGN_BASELINE );
            relativeLayoutParams.addRule( RelativeLayout.ALIGN_BOTTOM );
            relativeLayoutParams.addRule( RelativeLayout.ALIGN_LEFT );
            relativeLayoutParams.addRule( RelativeLayout.ALIGN_LEFT );
            // Lays the video out at its remembered size, keeping the current left and top and
            // using originalWidth and originalHeight as the right and bottom coordinates.
            videoView.layout(videoView.getLeft(), videoView.getTop(), (int)originalWidth, (int)originalHeight);
            RelativeLayout.LayoutParams receivedLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Full width with wrapped height, unlike the fill-both params given in onCreate.
            videoView.setLayoutParams(receivedLayoutParams);
            // Back button pressed in video
        } else if(keyCode == KeyEvent.KEYCODE_BACK) {
            //Still need to track closing
            if (!completed){
                // Only an unfinished video reports the skip, with cf=1 and the current played
                // time.
                sendEndBeacon(true);
            }
            // super.finish is called directly, and overridePendingTransition(0,0) then suppresses
            // the exit animation.
            super.finish();
            overridePendingTransition(0,0); //no animation
        }
        return false;
    }

    /**
     * Runs when the user sends the activity to the background by their own choice, such as
     * pressing Home.
     */
    @Override
    public void onUserLeaveHint(){
        //Still need to track closing
        if (!completed){
            // leaving is still false here, so this builds the full end beacon with the played
            // time.
            sendEndBeacon(true);
        }
        // Setting leaving first makes the next call send bannerEndUrl instead.
        leaving = true;
        sendEndBeacon(true);
        finish();
    }
}
