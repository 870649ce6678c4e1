/*
 * Handles a tap on the full-screen ad by building a click-through URL from the activity's ad data
 * and session fields, opening it with an ACTION_VIEW intent, and closing the activity.
 */
package com.nordelin.ad;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

final class ClickThroughListener implements View.OnTouchListener {
    private AdActivity activity;

    ClickThroughListener(AdActivity parent) {
        this.activity = parent;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                String decodedUrl = null;
                try {
                    // If decoding throws, decodedUrl stays null and %s writes it as "null" at the
                    // start of the URL.
                    decodedUrl = URLDecoder.decode((String) activity.adData.get("endUrl"), "UTF-8");
                } catch (UnsupportedEncodingException e) {

                }
                // The click path and query are appended to the decoded base. Values are inserted
                // as given, in the order t, s, ty, c, a, dt, dv, cr, and rd is fixed at true.
                Uri uri = Uri.parse(String.format(
                        "%s%s?t=%s&s=%s&ty=%s&c=%s&a=%s&dt=%s&dv=%s&cr=%s&rd=true",
                        decodedUrl,
                        activity.adData.get("clickPath"),
                        activity.adData.get("transactionId"),
                        activity.appId,
                        activity.udid,
                        activity.adData.get("campaignId"),
                        activity.adData.get("fullId"),
                        "Android",
                        Build.VERSION.RELEASE,
                        activity.carrier
                ));
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);

                activity.startActivity(intent);
                activity.finish();
                break;
        }
        // Every event is reported as consumed, so the view keeps receiving the gesture through to
        // ACTION_UP.
        return true;
    }
}
