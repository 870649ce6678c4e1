/*
 * Reports an ad tap from a background thread by sending an HTTP GET to the first argument's URL,
 * then, for the click type, launching AdActivity with the current ad and session details. The
 * AdView's lock is held for the whole request and launch. Nothing at all is done once the view is
 * stopped.
 */
package com.nordelin.ad;

import android.content.Intent;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.Serializable;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

final class AdClickTask extends AsyncTask {
    private AdView view;

    AdClickTask(AdView parent) {
        super();
        this.view = parent;
    }

    @Override
    protected final Object doInBackground(Object... urls) {
        // Two String arguments are expected: the URL to request and a type string. Fewer
        // arguments, or arguments of another type, throw here.
        return trackClick((String) urls[0], (String) urls[1]);
    }

    @Override
    protected final void onPostExecute(Object result) {
        // no-op
    }

    private String trackClick(String... urls) {
        // A stopped view returns null without taking the lock or touching the network.
        if (view.stopped) return null;

        synchronized (view.lock) {
            if (AdView.isNetworkAvailable(view.context)) {
                HttpClient httpClient = new DefaultHttpClient();
                // Both the read timeout and the connect timeout are 10,000 ms, which bounds each
                // wait while the lock is held.
                HttpConnectionParams.setSoTimeout(httpClient.getParams(), 10000);
                HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 10000);
                HttpGet request = new HttpGet(urls[0]);
                try {
                    // The status code is read and then discarded. An IOException is swallowed, so
                    // a failed request still reaches the shutdown and the launch step below.
                    HttpResponse httpResponse = httpClient.execute(request);
                    httpResponse.getStatusLine().getStatusCode();
                } catch (IOException e) {
                }
                httpClient.getConnectionManager().shutdown();
                if (urls[1] == "click") {
                    view.trackEnd(true);
                    Intent intent = new Intent(view.context, AdActivity.class);
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.putExtra("appId", view.appId);
                    intent.putExtra("udid", view.sessionId);
                    intent.putExtra("carrier", view.carrierName);
                    // The selected ad entry goes into the intent as a Serializable extra, so its
                    // runtime type must be serializable or this cast fails.
                    intent.putExtra("arrayList", (Serializable) view.ads.get(view.adIndex));
                    // Playback time is whole seconds, rounded from the position formatted as
                    // seconds.tenths. For example, 12345 ms gives "12.3", which rounds to 12, and
                    // 12650 ms gives "12.6", which rounds to 13.
                    view.playbackTime = Math.round(Float.parseFloat(((view.videoView.getCurrentPosition() / 1000) + "." + (view.videoView.getCurrentPosition() / 100 % 10))));
                    intent.putExtra("bannerBeaconEndUrl", view.buildEndTrackingUrl());
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    view.context.startActivity(intent);
                }
            }
        }

        return null;
    }
}
