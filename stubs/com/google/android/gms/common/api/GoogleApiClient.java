/* Stand-in for Google Play services' GoogleApiClient (Google Play services is not available here): no sign-in UI or
 * server; connect() succeeds, marks the client connected and calls onConnected(null) on its callbacks, unless a
 * test's own failNextConnect call asked the next connect() to fail: then it calls onConnectionFailed with that
 * result. disconnect() marks it disconnected. */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {
    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static class Builder {
        private final List<ConnectionCallbacks> callbacks = new ArrayList<ConnectionCallbacks>();
        private final List<OnConnectionFailedListener> failedListeners = new ArrayList<OnConnectionFailedListener>();

        public Builder(Context context) {
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks listener) {
            callbacks.add(listener);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            failedListeners.add(listener);
            return this;
        }

        public Builder addApi(Object api) {
            return this;
        }

        public Builder addScope(Object scope) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(callbacks, failedListeners);
        }
    }

    private final List<ConnectionCallbacks> callbacks;
    private final List<OnConnectionFailedListener> failedListeners;
    private boolean connected;
    private ConnectionResult nextFailure;

    private GoogleApiClient(List<ConnectionCallbacks> callbacks, List<OnConnectionFailedListener> failedListeners) {
        this.callbacks = new ArrayList<ConnectionCallbacks>(callbacks);
        this.failedListeners = new ArrayList<OnConnectionFailedListener>(failedListeners);
    }

    /** For tests only (nothing in the app calls it): the next connect() fails with this result. */
    public void failNextConnect(ConnectionResult result) {
        nextFailure = result;
    }

    /**
     * Both outcomes reach the listeners before connect() returns, while the real client returns at
     * once and reports later, after connecting in the background.
     */
    public void connect() {
        if (nextFailure != null) {
            ConnectionResult failure = nextFailure;
            nextFailure = null;
            for (OnConnectionFailedListener l : failedListeners) {
                l.onConnectionFailed(failure);
            }
            return;
        }
        connected = true;
        for (ConnectionCallbacks c : callbacks) {
            c.onConnected(null);
        }
    }

    public void disconnect() {
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }
}
