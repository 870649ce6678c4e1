/*
 * Loads a list of video ads for an AdView on a background thread and handles taps on the playing
 * video. doInBackground sends one HTTP GET to the first execute argument and returns either the
 * body or the marker "fail", keeping the reason in errorMessage. onPostExecute then parses each
 * tab-separated line into a string map, collects the maps in adView.ads, notifies
 * adView.adListener and points adView.videoView at the first ad's movie. The task also registers
 * itself as the video's touch listener, so a tap reads the ad at adView.adIndex and opens either a
 * click-through URL or the landing activity. All state it produces lives on the shared AdView.
 */
package com.nordelin.ad;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

/**
 * This class runs in the background. it fetches the tab-separated ad list from the server, obtains the ads and if there are ads, loads them up
 * in the videoView. Also handles clicks.
 */

final class AdFetchTask extends AsyncTask<String, Void, String> implements View.OnTouchListener {
	/**
	 * Reason for the last failure. It is written on the worker thread in fetchAds and read on the
	 * UI thread by handleResponse to build the AdResult; AsyncTask runs doInBackground before
	 * onPostExecute, so the write is visible there.
	 */
	private String errorMessage;
	/**
	 * Shared view whose fields (ads, adMetadata, started, movieUrl, campaignType) this task fills;
	 * every method reads or writes through it.
	 */
	private AdView adView;
			
	AdFetchTask(AdView adView) {
		this.adView = adView;
	}

	/**
	 * Runs off the UI thread; only params[0] is used, and it must be the full list URL.
	 */
	@Override
	protected final String doInBackground(String... params) {
		return fetchAds(params);
	}
	
	/**
	 * Runs on the UI thread with whatever fetchAds returned: a response body, "fail", or null when
	 * the view was already stopped.
	 */
	@Override
	protected final void onPostExecute(String result) {
		handleResponse(result);
	}
	
	/**
	 * Returns null with no network call or state change when adView.stopped is set. Otherwise it
	 * returns the body on HTTP 200, or "fail" on any other outcome. Holding adView.lock for the
	 * whole request serializes it with other code that takes that lock.
	 */
	private String fetchAds(String... params) {
		String responseString = null;
		boolean error = false;

		if (!adView.stopped) {
			synchronized (adView.lock) {		
				// With no connection the end is tracked at once and no request is made.
				if (!AdView.isNetworkAvailable(adView.context)) {
					adView.trackEnd(true);
					this.errorMessage = "Connection error4";
					error = true;
				} else {			
					HttpClient httpclient = new DefaultHttpClient();
					// Read and connect timeouts are both 10000 ms, so a stalled server lands in
					// the IOException branch after about ten seconds in either phase.
					HttpConnectionParams.setSoTimeout(httpclient.getParams(), 10000);
					HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), 10000);
				
					HttpGet httpget = new HttpGet(params[0]);
					
					HttpResponse response;
					try {
						response = httpclient.execute(httpget);
						StatusLine statusLine = response.getStatusLine();
						
						// Only 200 marks the view started and keeps the body; 404 means no ads,
						// and any other status is reported as an unavailable application id.
						switch (statusLine.getStatusCode()) {
							case HttpStatus.SC_OK:
								responseString = EntityUtils.toString(response.getEntity());
								
								adView.started = true;
								break;
							case HttpStatus.SC_NOT_FOUND:
								adView.started = false;
								this.errorMessage = "There are no ads";
								error = true;
								break;
							default:
								adView.started = false;
								this.errorMessage = "Application id not available";
								error = true;
								break;
						}
					}
					catch (IOException e) {
						// Covers connection failures and the timeouts set above, and clears the
						// started flag.
						adView.started = false;
						this.errorMessage = "Network error";
						error = true;
					}
					// Releases this client's connections; a new client is built on every call, so
					// nothing is reused between fetches.
					httpclient.getConnectionManager().shutdown();
	
				}
				// Every error path collapses to the single marker "fail"; the detail stays in
				// errorMessage.
				if (error) {
					responseString = "fail";
				}
			}
		}
		return responseString;
	}

	/**
	 * On "fail" the load is marked failed, the view is hidden and errorMessage goes to the
	 * listener. A body is parsed only while adView.started is true and the network is still
	 * available at this later moment.
	 */
	private void handleResponse(String result) {
		// Compared by reference; this matches because fetchAds returns the same string literal,
		// and Java interns identical literals.
		if (result ==  "fail") {
			adView.markLoadFailed(true);
			adView.setVisibility(View.GONE);
			if (adView.adListener != null) {
				AdResult adResult = new AdResult(this.errorMessage);
				adView.adListener.failedToReceiveAd(adResult);
			}
		} else {
			if (adView.started) {
				if (AdView.isNetworkAvailable(adView.context)) {
					// One ad per line. String.split drops trailing empty strings, so a final
					// newline yields no empty last line.
					String[] lines = result.split("\n");
					// A fresh list replaces the previous ads on every parsed response.
					adView.ads = new ArrayList<HashMap<String, String>>();
					for (int i = 0; i < lines.length; i++) {										
						String[] values;
						// The limit -1 keeps empty trailing fields, so every column keeps its
						// fixed position even when the last values are blank.
						values = lines[i].split("\t", -1);
						
						// Column 2 must parse as an int, or NumberFormatException escapes on the
						// UI thread. Columns used below: 0 transaction, 1 campaign, 2 type, 3
						// title, 4 description, 5 client, 6 end URL, 7 to 9 click, start and end
						// paths, 10 CDN base, 11 and 12 banner id and path, 13 and 14 square, 15
						// and 16 full, 18 icon path, 19 button text, 20 scheme type, 21 scheme.
						// Each handled line needs at least 21 columns.
						adView.campaignType = Integer.parseInt(values[2]);
						// A new map per line. A line whose type no branch handles leaves it empty,
						// so it is not added below.
						adView.adMetadata = new HashMap<String,String>();
						
						// Icon mode accepts only types 2 and 4; lines of types 1 and 3 end up
						// empty in that mode.
						if (adView.iconMode) {
							if (adView.campaignType == 2) { //banner+square campaign
								if (values[20] != null) { //scheme type
									if (values[20].equals("2")) { //scheme couple
										try {
											// Column 21 is URL-decoded and looked up as an
											// installed package name. If the package is found,
											// continue skips the whole line before any metadata is
											// stored.
											String scheme = URLDecoder.decode(values[21], "UTF-8");
											try { //if an app is installed with this scheme, drop it from list (don't show 'open app' ad).
												adView.context.getPackageManager().getApplicationInfo(scheme, PackageManager.GET_META_DATA);
												continue;
											} catch (PackageManager.NameNotFoundException e) {
												//app not installed, do nothing
											}
										} catch (UnsupportedEncodingException e) {
											//there was a problem with scheme url encoding, do nothing
										}
									}
								}
								
								// Movie URLs are the CDN base plus a relative part, e.g. base
								// "cdn/" and part "b.mp4" give "cdn/b.mp4".
								String endUrl = values[6];
								String cdnUrl = values[10];
								String bannerUrlPart = values[12];
								String squareUrlPart = values[14];
								
								adView.adMetadata.put("transactionId", values[0]);
								adView.adMetadata.put("campaignId", values[1]);
								adView.adMetadata.put("campaignType", values[2]);
								adView.adMetadata.put("title", values[3]);
								adView.adMetadata.put("description", values[4]);
								adView.adMetadata.put("clientname", values[5]);
								adView.adMetadata.put("endUrl", endUrl);
								adView.adMetadata.put("clickPath", values[7]);
								adView.adMetadata.put("startPath", values[8]);
								adView.adMetadata.put("endPath", values[9]);
								adView.adMetadata.put("cdnUrl", cdnUrl);
								adView.adMetadata.put("bannerId", values[11]);
								adView.adMetadata.put("bannerMovieUrl", cdnUrl + bannerUrlPart);
								adView.adMetadata.put("clickPath", values[7]);
								adView.adMetadata.put("clickPath", values[7]);
								adView.adMetadata.put("squareId", values[13]);
								adView.adMetadata.put("squareMovieUrl", cdnUrl + squareUrlPart);
																
								// Scheme fields are stored only when column 20 is "2"; other
								// scheme types leave both keys absent.
								if (values[20] != null) { //scheme type
									if (values[20].equals("2")) { //scheme couple
										adView.adMetadata.put("schemeType", values[20]);
										adView.adMetadata.put("scheme", values[21]);
									}
								}
							} else if (adView.campaignType == 4) { //banner+square+full campaign
								if (values[20] != null) { //scheme type
									if (values[20].equals("2")) { //scheme couple
										try {
											String scheme = URLDecoder.decode(values[21], "UTF-8");
											try { //if an app is installed with this scheme, drop it from list (don't show 'open app' ad).
												adView.context.getPackageManager().getApplicationInfo(scheme, PackageManager.GET_META_DATA);
												continue;
											} catch (PackageManager.NameNotFoundException e) {
												//app not installed, do nothing
											}
										} catch (UnsupportedEncodingException e) {
											//there was a problem with scheme url encoding, do nothing
										}
									}
								}
								
								String endUrl = values[6];
								String cdnUrl = values[10];
								String bannerUrlPart = values[12];
								String squareUrlPart = values[14];
								String fullUrlPart = values[16];
								
								adView.adMetadata.put("transactionId", values[0]);
								adView.adMetadata.put("campaignId", values[1]);
								adView.adMetadata.put("campaignType", values[2]);
								adView.adMetadata.put("title", values[3]);
								adView.adMetadata.put("description", values[4]);
								adView.adMetadata.put("clientname", values[5]);
								adView.adMetadata.put("endUrl", endUrl);
								adView.adMetadata.put("clickPath", values[7]);
								adView.adMetadata.put("startPath", values[8]);
								adView.adMetadata.put("endPath", values[9]);
								adView.adMetadata.put("cdnUrl", cdnUrl);
								adView.adMetadata.put("bannerId", values[11]);
								adView.adMetadata.put("bannerMovieUrl", cdnUrl + bannerUrlPart);
								adView.adMetadata.put("squareId", values[13]);
								adView.adMetadata.put("squareMovieUrl", cdnUrl + squareUrlPart);
								
								// Type 4 adds a full movie from columns 15 and 16 on top of the
								// banner and square ones.
								adView.adMetadata.put("fullId", values[15]);
								adView.adMetadata.put("fullMovieUrl", cdnUrl + fullUrlPart);
																
								// An icon path of length 0 or 1 adds no iconUrl key.
								if (values[18] != null) { //iconUrlPart
									if (values[18].length() > 1) { 
										adView.adMetadata.put("iconUrl", cdnUrl + values[18]);
									}
								}
								
								// Column 19 is stored even when blank, because split with -1
								// returns empty strings.
								if (values[19] != null) { //buttonText
									adView.adMetadata.put("buttonText", values[19]);
								}
								
								if (values[20] != null) { //scheme type
									if (values[20].equals("2")) { //scheme couple
										adView.adMetadata.put("schemeType", values[20]);
										adView.adMetadata.put("scheme", values[21]);
									}
								}
							}
						} else {
							// Outside icon mode, types 1 to 4 each run the same installed-package
							// skip and then store columns 0 to 12. Type 1 is banner only, 2 adds
							// the square movie, 3 adds the full movie, icon and button text, and 4
							// adds all of these.
							if (adView.campaignType == 1) { //banner campaign
								if (values[20] != null) { //scheme type
									if (values[20].equals("2")) { //scheme couple
										try {
											String scheme = URLDecoder.decode(values[21], "UTF-8");
											try { //if an app is installed with this scheme, drop it from list (don't show 'open app' ad).
												adView.context.getPackageManager().getApplicationInfo(scheme, PackageManager.GET_META_DATA);
												continue;
											} catch (PackageManager.NameNotFoundException e) {
												//app not installed, do nothing
											}
										} catch (UnsupportedEncodingException e) {
											//there was a problem with scheme url encoding, do nothing
										}
									}
								}
								
								String endUrl = values[6];
								String cdnUrl = values[10];
								String bannerUrlPart = values[12];
								
								adView.adMetadata.put("transactionId", values[0]);
								adView.adMetadata.put("campaignId", values[1]);
								adView.adMetadata.put("campaignType", values[2]);
								adView.adMetadata.put("title", values[3]);
								adView.adMetadata.put("description", values[4]);
								adView.adMetadata.put("clientname", values[5]);
								adView.adMetadata.put("endUrl", endUrl);
								adView.adMetadata.put("clickPath", values[7]);
								adView.adMetadata.put("startPath", values[8]);
								adView.adMetadata.put("endPath", values[9]);
								adView.adMetadata.put("cdnUrl", cdnUrl);
								adView.adMetadata.put("bannerId", values[11]);
								adView.adMetadata.put("bannerMovieUrl", cdnUrl + bannerUrlPart);
																
								if (values[20] != null) { //scheme type
									if (values[20].equals("2")) { //scheme couple
										adView.adMetadata.put("schemeType", values[20]);
										adView.adMetadata.put("scheme", values[21]);
									}
								}
							} else if (adView.campaignType == 2) { //banner+square campaign
								if (values[20] != null) { //scheme type
									if (values[20].equals("2")) { //scheme couple
										try {
											String scheme = URLDecoder.decode(values[21], "UTF-8");
											try { //if an app is installed with this scheme, drop it from list (don't show 'open app' ad).
												adView.context.getPackageManager().getApplicationInfo(scheme, PackageManager.GET_META_DATA);
												continue;
											} catch (PackageManager.NameNotFoundException e) {
												//app not installed, do nothing
											}
										} catch (UnsupportedEncodingException e) {
											//there was a problem with scheme url encoding, do nothing
										}
									}
								}
								
								String endUrl = values[6];
								String cdnUrl = values[10];
								String bannerUrlPart = values[12];
								String squareUrlPart = values[14];
								
								adView.adMetadata.put("transactionId", values[0]);
								adView.adMetadata.put("campaignId", values[1]);
								adView.adMetadata.put("campaignType", values[2]);
								adView.adMetadata.put("title", values[3]);
								adView.adMetadata.put("description", values[4]);
								adView.adMetadata.put("clientname", values[5]);
								adView.adMetadata.put("endUrl", endUrl);
								adView.adMetadata.put("clickPath", values[7]);
								adView.adMetadata.put("startPath", values[8]);
								adView.adMetadata.put("endPath", values[9]);
								adView.adMetadata.put("cdnUrl", cdnUrl);
								adView.adMetadata.put("bannerId", values[11]);
								adView.adMetadata.put("bannerMovieUrl", cdnUrl + bannerUrlPart);
								adView.adMetadata.put("squareId", values[13]);
								adView.adMetadata.put("squareMovieUrl", cdnUrl + squareUrlPart);
																
								if (values[20] != null) { //scheme type
									if (values[20].equals("2")) { //scheme couple
										adView.adMetadata.put("schemeType", values[20]);
										adView.adMetadata.put("scheme", values[21]);
									}
								}
							} else if (adView.campaignType == 3) { //banner+full campaign
								if (values[20] != null) { //scheme type
									if (values[20].equals("2")) { //scheme couple
										try {
											String scheme = URLDecoder.decode(values[21], "UTF-8");
											try { //if an app is installed with this scheme, drop it from list (don't show 'open app' ad).
												adView.context.getPackageManager().getApplicationInfo(scheme, PackageManager.GET_META_DATA);
												continue;
											} catch (PackageManager.NameNotFoundException e) {
												//app not installed, do nothing
											}
										} catch (UnsupportedEncodingException e) {
											//there was a problem with scheme url encoding, do nothing
										}
									}
								}
								
								String endUrl = values[6];
								String cdnUrl = values[10];
								String bannerUrlPart = values[12];
								String fullUrlPart = values[16];
								
								adView.adMetadata.put("transactionId", values[0]);
								adView.adMetadata.put("campaignId", values[1]);
								adView.adMetadata.put("campaignType", values[2]);
								adView.adMetadata.put("title", values[3]);
								adView.adMetadata.put("description", values[4]);
								adView.adMetadata.put("clientname", values[5]);
								adView.adMetadata.put("endUrl", endUrl);
								adView.adMetadata.put("clickPath", values[7]);
								adView.adMetadata.put("startPath", values[8]);
								adView.adMetadata.put("endPath", values[9]);
								adView.adMetadata.put("cdnUrl", cdnUrl);
								adView.adMetadata.put("bannerId", values[11]);
								adView.adMetadata.put("bannerMovieUrl", cdnUrl + bannerUrlPart);
								adView.adMetadata.put("fullId", values[15]);
								adView.adMetadata.put("fullMovieUrl", cdnUrl + fullUrlPart);
																
								if (values[18] != null) { //iconUrlPart
									if (values[18].length() > 1) { 
										adView.adMetadata.put("iconUrl", cdnUrl + values[18]);
									}
								}
								
								if (values[19] != null) { //buttonText
									adView.adMetadata.put("buttonText", values[19]);
								}
								
								if (values[20] != null) { //scheme type
									if (values[20].equals("2")) { //scheme couple
										adView.adMetadata.put("schemeType", values[20]);
										adView.adMetadata.put("scheme", values[21]);
									}
								}
							} else if (adView.campaignType == 4) { //banner+square+full campaign
								if (values[20] != null) { //scheme type
									if (values[20].equals("2")) { //scheme couple
										try {
											String scheme = URLDecoder.decode(values[21], "UTF-8");
											try { //if an app is installed with this scheme, drop it from list (don't show 'open app' ad).
												adView.context.getPackageManager().getApplicationInfo(scheme, PackageManager.GET_META_DATA);
												continue;
											} catch (PackageManager.NameNotFoundException e) {
												//app not installed, do nothing
											}
										} catch (UnsupportedEncodingException e) {
											//there was a problem with scheme url encoding, do nothing
										}
									}
								}
								
								String endUrl = values[6];
								String cdnUrl = values[10];
								String bannerUrlPart = values[12];
								String squareUrlPart = values[14];
								String fullUrlPart = values[16];
								
								adView.adMetadata.put("transactionId", values[0]);
								adView.adMetadata.put("campaignId", values[1]);
								adView.adMetadata.put("campaignType", values[2]);
								adView.adMetadata.put("title", values[3]);
								adView.adMetadata.put("description", values[4]);
								adView.adMetadata.put("clientname", values[5]);
								adView.adMetadata.put("endUrl", endUrl);
								adView.adMetadata.put("clickPath", values[7]);
								adView.adMetadata.put("startPath", values[8]);
								adView.adMetadata.put("endPath", values[9]);
								adView.adMetadata.put("cdnUrl", cdnUrl);
								adView.adMetadata.put("bannerId", values[11]);
								adView.adMetadata.put("bannerMovieUrl", cdnUrl + bannerUrlPart);
								adView.adMetadata.put("squareId", values[13]);
								adView.adMetadata.put("squareMovieUrl", cdnUrl + squareUrlPart);
								
								adView.adMetadata.put("fullId", values[15]);
								adView.adMetadata.put("fullMovieUrl", cdnUrl + fullUrlPart);
																
								if (values[18] != null) { //iconUrlPart
									if (values[18].length() > 1) { 
										adView.adMetadata.put("iconUrl", cdnUrl + values[18]);
									}
								}
								
								if (values[19] != null) { //buttonText
									adView.adMetadata.put("buttonText", values[19]);
								}
								
								if (values[20] != null) { //scheme type
									if (values[20].equals("2")) { //scheme couple
										adView.adMetadata.put("schemeType", values[20]);
										adView.adMetadata.put("scheme", values[21]);
									}
								}
							}
						}
						// Lines skipped by continue never reach this check; only a non-empty map
						// is added.
						if (adView.adMetadata != null) {													
							if (adView.adMetadata.size() > 0) {
								adView.ads.add(adView.adMetadata);
							}
						} else {
							if (adView.adListener != null) {
								adView.setVisibility(View.GONE);
								AdResult adResult = new AdResult("There are no ads");
								adView.adListener.failedToReceiveAd(adResult);
							}
						}  
					}
					// With zero ads, for example every line skipped, nothing further happens: no
					// callback fires and the video is left unchanged.
					if (adView.ads.size() > 0) {
						// Success is reported before the video source is set.
						if (adView.adListener != null) {
							AdResult adResult = new AdResult("Ad load");
							adView.adListener.adLoadSucceeded(adResult);
						}
						// The first ad is always the one loaded here, whatever adIndex holds.
						// Concatenating with "" turns a missing key into the text "null", e.g. for
						// a type 1 ad when bannerMode is off.
						if (!adView.bannerMode) {
							adView.movieUrl = "" + adView.ads.get(0).get("squareMovieUrl");
						} else {
							adView.movieUrl = "" + adView.ads.get(0).get("bannerMovieUrl");
						}
						if (AdView.isNetworkAvailable(adView.context)) {
							adView.videoView.setVideoURI(null);
							adView.videoView.setVideoURI(Uri.parse(adView.movieUrl));
							// Registering this task as touch listener routes taps on the video to
							// onTouch.
							adView.videoView.setOnTouchListener(this);
						} else {
							// Tracking the end, hiding the view and the failure callback all run
							// only when a listener is registered.
							if (adView.adListener != null) {
								adView.trackEnd(true);
								adView.setVisibility(View.GONE);
								AdResult adResult = new AdResult("Connection error");
								adView.adListener.failedToReceiveAd(adResult);
							}
						}
					}
				}
			}
		}
	}
	
	@Override
	public final boolean onTouch(View view, MotionEvent motionEvent) {
		// Only ACTION_UP triggers any action; every event is consumed because the method returns
		// true.
		switch (motionEvent.getAction()) {
			case MotionEvent.ACTION_UP:
				// The tap callback fires first, then the ad at adView.adIndex decides the action;
				// adIndex must be a valid index into ads.
				if (adView.adListener != null) {
					AdResult adResult = new AdResult("on touch");
					adView.adListener.adDidTap(adResult);
				}
				//regular campaign type
				if (adView.ads.get(adView.adIndex).get("campaignType").equals("1") || adView.ads.get(adView.adIndex).get("campaignType").equals("2")) {	
					// Campaign types 1 and 2 open a click-through URL in an external viewer; any
					// other type opens the landing activity.
					String endUrl = null;
					String carrier = null;
						try {
							endUrl = URLDecoder.decode(adView.ads.get(adView.adIndex).get("endUrl"), "UTF-8");
							// The carrier name is form-encoded for the query, e.g. "My Net"
							// becomes "My+Net"; endUrl is decoded from its stored form.
							carrier = URLEncoder.encode(adView.carrierName, "UTF-8");
						} catch (UnsupportedEncodingException e) {
							//error, endUrl will be null
						}
					// The sub-campaign id follows the same banner or square choice used when the
					// movie was picked.
					String subcampaign;
					if (adView.bannerMode) {
						subcampaign = adView.ads.get(adView.adIndex).get("bannerId");
					} else {
						subcampaign = adView.ads.get(adView.adIndex).get("squareId");
					}
					
					// The URL is endUrl followed directly by clickPath, then t transaction, s app
					// id, ty session, c campaign, a sub-campaign, dt platform, dv OS release, cr
					// carrier and rd=true. If encoding failed, endUrl and carrier print as "null".
					String url = String.format("%s%s?t=%s&s=%s&ty=%s&c=%s&a=%s&dt=%s&dv=%s&cr=%s&rd=true", endUrl, adView.ads.get(adView.adIndex).get("clickPath"), 
							adView.ads.get(adView.adIndex).get("transactionId"), adView.appId, adView.sessionId, 
							adView.ads.get(adView.adIndex).get("campaignId"), subcampaign, "Android", Build.VERSION.RELEASE, carrier);
					
					Uri uri = Uri.parse(url);
					
					Intent baseIntent = new Intent(Intent.ACTION_VIEW, uri);
					
					// Started from the view's context with no extra flags, so that context must be
					// able to start activities.
					adView.context.startActivity(baseIntent);
				} else {
					// A missing landing activity is ignored, so the tap then has no effect beyond
					// the listener callback.
					try {
						adView.openLandingActivity();
					} catch (ActivityNotFoundException ex) {}
				}
				break;
		}
		return true;
	}
}
