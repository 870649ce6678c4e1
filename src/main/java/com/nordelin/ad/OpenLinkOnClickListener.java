/*
 * Handles the OK button of the dialog shown when the full video ends: builds the same
 * click-tracking url as the touch listener from the activity's ad data, opens it in a viewer app
 * and closes the activity.
 */
package com.nordelin.ad;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

final class OpenLinkOnClickListener implements DialogInterface.OnClickListener {
	private CompletionListener parent;

	OpenLinkOnClickListener(CompletionListener cl) {
		this.parent = cl;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {

		String endUrl = null;
		try {
			// The stored endUrl is URL-encoded, so it is decoded before the path and query are
			// appended.
			endUrl = URLDecoder.decode((String) parent.activity.adData.get("endUrl"), "UTF-8");

		} catch (UnsupportedEncodingException e) {
		}

		Uri uri = Uri.parse(String.format("%s%s?t=%s&s=%s&ty=%s&c=%s&a=%s&dt=%s&dv=%s&cr=%s&rd=true", endUrl, parent.activity.adData.get("clickPath"), parent.activity.adData
				.get("transactionId"), parent.activity.appId, parent.activity.udid, parent.activity.adData.get("campaignId"), parent.activity.adData.get("fullId"), "Android",
				android.os.Build.VERSION.RELEASE, parent.activity.carrier));

		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		parent.activity.startActivity(intent);
		parent.activity.finish();
		return;
	}
}
