/*
 * Keeps one shared GameHelper in static state so that activity lifecycle hooks and game code can
 * reach sign-in, score submission and the leaderboard screen without holding a reference.
 * doOnCreate must run first, because it stores the activity and builds and sets up the helper.
 * After that, the start, stop and result hooks and the leaderboard calls all use those statics
 * without checking for null. Score and leaderboard requests only go ahead while the user is signed
 * in.
 */
package jp.co.velsavex.GameService;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

import jp.co.velsavex.NinjaPingPong.R;

public class GameServiceHelper {
	protected static final boolean DEBUG_LOG = false;
	private final static String TAG = "GameServiceHelper";

	/** 起動時にサインインする機能を使う場合に利用 */
	public static final int CLIENT_GAMES = 1;
	/** ゲーマーID/プロフィールにアクセスする場合に利用 */
	public static final int CLIENT_PLUS = 2;
	/** オンラインセーブ機能を使う場合に利用 */
	public static final int CLIENT_APPSTATE = 4;
	/** 上記すべてを利用 */
	public static final int CLIENT_ALL = 7;
	/** ランキング画面表示用のダミーリクエストコード */
	protected static final int REQUEST_CODE = 7777;

	/** GameHelper */
	private static GameHelper mHelper;

	/**
	 * Passed to setup in doOnCreate; both callbacks only log, so a sign-in result changes no state
	 * in this class.
	 */
	static GameHelper.GameHelperListener listener = new GameHelper.GameHelperListener() {

		public void onSignInSucceeded() {
			// handle sign-in success
			Log.d(TAG, "onSignInSucceeded");

		}

		public void onSignInFailed() {
			// handle sign-in failure
			Log.w(TAG, "onSignInFailed");

		}
	};

	/**
	 * Set by doOnCreate and left in place by doOnDestroy; used as the context for onStart, for the
	 * leaderboard string lookup and for launching the leaderboard screen.
	 */
	private static Activity mActivity;

	/**
	 * Creates the shared helper lazily, so the activity argument matters only on the first call
	 * after startup or after doOnDestroy. Later calls return the existing instance whatever
	 * activity is passed in.
	 */
	public static GameHelper getGameHelper(final Activity activity) {
		if(mHelper == null){
            // CLIENT_GAMES is 1, one bit of a flag set in which CLIENT_ALL is 1 | 2 | 4 = 7; only
            // the games client is requested here.
            mHelper = new GameHelper(activity, CLIENT_GAMES);
    		mHelper.enableDebugLog(DEBUG_LOG);
    		return mHelper;
		}else{
			return mHelper;
		}
	}

	public static void doOnCreate(final Activity activity){
		mActivity = activity;

		getGameHelper(activity);
		// setup runs on every doOnCreate, even when getGameHelper returned a helper that already
		// existed.
		mHelper.setup(listener);
	}
	public static void doOnStart(){
		onStartGameService();
	}
	public static void doOnStop(){
		onStopGameService();
	}
	/**
	 * Dropping the helper makes the next doOnCreate build a fresh one; until then, each other
	 * method here dereferences null.
	 */
	public static void doOnDestroy(){
		mHelper = null;
	}
	public static void doOnActivityResult(int request, int response, Intent data){
		// Every result is forwarded unfiltered, including the one for REQUEST_CODE from
		// showRanking.
		mHelper.onActivityResult(request, response, data);
	}


    public static GoogleApiClient getApiClient() {
        return mHelper.getApiClient();
    }

    /**
     * These instance methods still go through the static helper, so they also need doOnCreate to
     * have run.
     */
    protected boolean isSignedIn() {
        return mHelper.isSignedIn();
    }

    protected void beginUserInitiatedSignIn() {
    	mHelper.beginUserInitiatedSignIn();
    }

    protected void signOut() {
    	mHelper.signOut();
    }


	public static void onStartGameService(){
		mHelper.onStart(mActivity);
	}

	public static void onStopGameService(){
		mHelper.onStop();
	}

	public static void sendRankingScore(final int score){
		Log.d(TAG, "sendRankingScore:"+score);
		// The leaderboard comes from R.string.leaderboard_main; when the user is not signed in,
		// the score is logged and dropped, never queued.
		if (mHelper.isSignedIn()) {
	        Games.Leaderboards.submitScore(mHelper.getApiClient(),
	        		mActivity.getString(R.string.leaderboard_main),
	        		score);
	    } else {
			//※やっぱりログインが必要。
			Log.w(TAG, "You have to login.");
	    }
	}
	public static void showRanking(){
		Log.d(TAG, "showRanking");
	    if (mHelper.isSignedIn()) {
	        // デフォルト画面
	        mActivity.startActivityForResult(
	        		Games.Leaderboards.getAllLeaderboardsIntent(mHelper.getApiClient()), REQUEST_CODE);
	    } else {
			//※やっぱりログインが必要。
			Log.w(TAG, "You have to login.");
			// Calls onStart again, as doOnStart does; the leaderboard is not opened, so
			// showRanking has to be called again.
			mHelper.onStart(mActivity);
	    }


	}
}
