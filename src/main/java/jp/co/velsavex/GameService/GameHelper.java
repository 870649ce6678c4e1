/*
 * Wraps one GoogleApiClient for Play Games sign-in and reports each outcome to a single
 * GameHelperListener. The caller constructs it, calls setup once to build the client, and then
 * forwards its activity's onStart, onStop and onActivityResult. When a connection fails with a
 * resolution, the resolution screen is launched under RC_RESOLVE and mExpectingResolution is set,
 * so onStart skips its connect. onActivityResult then clears the flag and either reconnects on
 * RESULT_OK or reports failure.
 */
package jp.co.velsavex.GameService;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

public class GameHelper {
	private final static String TAG = "GameHelper";

	/** Games クライアントを使う */
	public static final int CLIENT_GAMES = 1;
	/** サインイン解決画面のリクエストコード */
	public static final int RC_RESOLVE = 9001;

	/** サインインの結果を受け取るリスナー */
	public interface GameHelperListener {
		void onSignInSucceeded();
		void onSignInFailed();
	}

	private Activity mActivity;
	/**
	 * Bit flags; setup tests only the CLIENT_GAMES bit.
	 */
	private final int mRequestedClients;
	private boolean mDebugLog = false;
	private GoogleApiClient mGoogleApiClient;
	private GameHelperListener mListener;
	/** サインイン解決画面の結果を待っている */
	private boolean mExpectingResolution = false;

	public GameHelper(Activity activity, int clientsToUse) {
		mActivity = activity;
		mRequestedClients = clientsToUse;
	}

	public void enableDebugLog(boolean enabled) {
		mDebugLog = enabled;
	}

	/**
	 * Must run before onStart, onStop, beginUserInitiatedSignIn and signOut, which use
	 * mGoogleApiClient with no null check. The listener stored here is the one every client
	 * callback reports to.
	 */
	public void setup(GameHelperListener listener) {
		debugLog("setup");
		mListener = listener;

		GoogleApiClient.Builder builder = new GoogleApiClient.Builder(mActivity);
		builder.addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {

			public void onConnected(Bundle connectionHint) {
				debugLog("onConnected");
				mListener.onSignInSucceeded();
			}

			public void onConnectionSuspended(int cause) {
				debugLog("onConnectionSuspended:" + cause);
				// A suspended connection reaches the listener as a failed sign-in.
				mListener.onSignInFailed();
			}
		});
		builder.addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {

			public void onConnectionFailed(ConnectionResult result) {
				debugLog("onConnectionFailed:" + result);
				if (!result.hasResolution()) {
					mListener.onSignInFailed();
					return;
				}
				try {
					// サインイン解決画面を開き、結果は onActivityResult で受け取る
					mExpectingResolution = true;
					result.startResolutionForResult(mActivity, RC_RESOLVE);
				} catch (IntentSender.SendIntentException e) {
					// The flag is cleared again so that the next onStart still connects.
					mExpectingResolution = false;
					mListener.onSignInFailed();
				}
			}
		});
		// With clientsToUse 1 the Games API and its scope are added; with 0 the client is built
		// with no API at all.
		if ((mRequestedClients & CLIENT_GAMES) != 0) {
			builder.addApi(Games.API);
			builder.addScope(Games.SCOPE_GAMES);
		}
		mGoogleApiClient = builder.build();
	}

	public void onStart(Activity activity) {
		debugLog("onStart");
		// The newest activity is kept so that a later resolution screen is started from it.
		mActivity = activity;
		if (mExpectingResolution) {
			// 解決画面から戻るときは onActivityResult で接続し直す
			return;
		}
		mGoogleApiClient.connect();
	}

	public void onStop() {
		debugLog("onStop");
		mGoogleApiClient.disconnect();
	}

	public boolean isSignedIn() {
		// False before setup, while the client is still null.
		return mGoogleApiClient != null && mGoogleApiClient.isConnected();
	}

	public GoogleApiClient getApiClient() {
		return mGoogleApiClient;
	}

	public void beginUserInitiatedSignIn() {
		debugLog("beginUserInitiatedSignIn");
		mGoogleApiClient.connect();
	}

	public void signOut() {
		debugLog("signOut");
		mGoogleApiClient.disconnect();
	}

	public void onActivityResult(int request, int response, Intent data) {
		debugLog("onActivityResult: request=" + request + " response=" + response);
		// Other request codes leave mExpectingResolution as it was, so while it is set onStart
		// keeps skipping its connect.
		if (request != RC_RESOLVE) {
			return;
		}
		mExpectingResolution = false;
		if (response == Activity.RESULT_OK) {
			// 解決できたので接続し直す
			mGoogleApiClient.connect();
		} else {
			mListener.onSignInFailed();
		}
	}

	private void debugLog(String message) {
		if (mDebugLog) {
			Log.d(TAG, message);
		}
	}
}
