/*
 * Sends an HTTP GET to a tracking URL on a background thread when the activity reports a network
 * connection. The response and any error are discarded.
 */
package com.nordelin.ad;

import android.os.AsyncTask;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

final class TrackingPingTask extends AsyncTask {
    private AdActivity activity;

    TrackingPingTask(AdActivity parent) {
        super();
        this.activity = parent;
    }

    @Override
    protected final Object doInBackground(Object... urls) {
        // Two String arguments are required. The second is passed along, but pingUrl reads only
        // the first.
        return pingUrl((String) urls[0], (String) urls[1]);
    }

    @Override
    protected final void onPostExecute(Object result) {
        //nothing
    }

    private String pingUrl(String... urls) {
        if (AdActivity.isNetworkConnected(activity.context)) {
            HttpClient httpClient = new DefaultHttpClient();
            HttpConnectionParams.setSoTimeout(httpClient.getParams(), 10000);
            // Read and connect waits are each capped at 10,000 ms.
            HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 10000);

            HttpGet request = new HttpGet(urls[0]);
            try {
                HttpResponse httpResponse = httpClient.execute(request);
                httpResponse.getStatusLine().getStatusCode();
            } catch (IOException e) {
                return null;
            } finally {
                // Runs after both success and IOException, shutting down the client's connection
                // manager either way.
                httpClient.getConnectionManager().shutdown();
            }
        }

        // Every path returns null, including the case with no connection where nothing is sent, so
        // onPostExecute has no result to use.
        return null;
    }
}
