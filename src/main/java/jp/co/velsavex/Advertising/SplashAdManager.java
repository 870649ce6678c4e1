/*
 * Rotates optional ads through six providers, one per call, using a static rank shared by all
 * callers. It also shows the i-mobile splash as the exit ad.
 */
package jp.co.velsavex.Advertising;

import android.app.Activity;
import android.util.Log;

import jp.co.velsavex.Advertising.Providers.AdCropsHelper;
import jp.co.velsavex.Advertising.Providers.IMobileHelper;
import jp.co.velsavex.Advertising.Providers.LiveAidHelper;
import jp.co.velsavex.Advertising.Providers.NendHelper;
import jp.co.velsavex.Advertising.Providers.PopAdHelper;
import jp.co.velsavex.Advertising.Providers.TapJoyHelper;

/**
 * オプショナル広告と終了広告.
 * オプショナル広告は呼ばれるたびに次のランクの広告を出す(i-mobile, nend, LiveAid, PopAd, adcrops, Tapjoyの順で一巡).
 */
public class SplashAdManager {
	private static final String TAG = "SplashAdManager";
	private static final int RANK_COUNT = 6;
	private static int rank = 0;

	public static void showOptionalAdRank(Activity activity) {
		Log.v(TAG, "showOptionalAdRank() rank:" + rank);
		switch (rank) {
			case 0 : IMobileHelper.showSplashOnDemand(activity); break;
			case 1 : NendHelper.showAd(activity); break;
			case 2 : LiveAidHelper.showOnDemandAd(activity); break;
			case 3 : PopAdHelper.showAd(activity); break;
			case 4 : AdCropsHelper.showAd(activity); break;
			// The default branch covers rank 5, the last in the cycle.
			default : TapJoyHelper.showOffersWall(); break;
		}
		// The rank advances after the ad is requested and wraps from 5 back to 0, so the seventh
		// call shows i-mobile again.
		rank = (rank + 1) % RANK_COUNT;
	}

	//終了広告(最上位ランクのi-mobile).閉じるとアクティビティを終了する.
	public static void showExitAd(Activity activity) {
		Log.v(TAG, "showExitAd()");
		IMobileHelper.showSplashExit(activity);
	}
}
