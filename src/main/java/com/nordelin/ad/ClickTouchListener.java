/*
 * Turns a finger lift on the ad video into a visit to the advertiser: it builds a click-tracking
 * url from the activity's ad data, opens it with ACTION_VIEW, then finishes the activity.
 */
package com.nordelin.ad;

import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * Opens the ad's click url when the video is touched
 */
final class ClickTouchListener implements View.OnTouchListener {
	private AdActivity activity;

	/**
	 * The on touch listener for the ad video
	 * 
	 * @param a
	 *            AdActivity passed in
	 */
	ClickTouchListener(AdActivity a) {
		this.activity = a;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {

		case MotionEvent.ACTION_UP: {

			String endUrl = null;
			try {
				endUrl = URLDecoder.decode((String) activity.adData.get("endUrl"), "UTF-8");
			} catch (UnsupportedEncodingException e) {
			}
			// Uses the fullId entry as the placement (a=), where AdView uses bannerId or squareId.
			Uri uri = Uri.parse(String.format("%s%s?t=%s&s=%s&ty=%s&c=%s&a=%s&dt=%s&dv=%s&cr=%s&rd=true", endUrl, activity.adData.get("clickPath"), activity.adData
					.get("transactionId"), activity.appId, activity.udid, activity.adData.get("campaignId"), activity.adData.get("fullId"), "Android", android.os.Build.VERSION.RELEASE, activity.carrier));

			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			activity.startActivity(intent);
			activity.finish();
			break;

		}
		default:
			break;
		}

		// Returning true consumes every touch, so down and move events also stop here.
		return true;
	}
}
