/* Stand-in for Google Play games services' Games (Google Play services is not available here): API and SCOPE_GAMES
 * are plain markers for the client builder; Leaderboards.submitScore logs the score instead of sending it, and
 * getAllLeaderboardsIntent returns a plain Intent with action VIEW_LEADERBOARDS. */
package com.google.android.gms.games;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

public final class Games {
    public static final Object API = new Object();
    public static final Object SCOPE_GAMES = new Object();

    public static final class Leaderboards {
        public static final String ACTION_VIEW_LEADERBOARDS = "com.google.android.gms.games.VIEW_LEADERBOARDS";

        public static void submitScore(GoogleApiClient apiClient, String leaderboardId, long score) {
            Log.d("Games", "submitScore " + leaderboardId + " " + score);
        }

        public static Intent getAllLeaderboardsIntent(GoogleApiClient apiClient) {
            return new Intent(ACTION_VIEW_LEADERBOARDS);
        }
    }
}
