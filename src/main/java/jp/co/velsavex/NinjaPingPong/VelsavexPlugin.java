/*
 * Bridge object built from the Unity side. Each method logs and then forwards to the ad, sharing,
 * analytics, notification, game-service or scene helpers, passing the activity captured at
 * construction. The constructor writes UnityPlayer.currentActivity into a static field, so the
 * most recently built instance sets the activity that every instance uses. Some methods only log,
 * and the scene methods drive SceneManager with fixed scene numbers.
 */
package jp.co.velsavex.NinjaPingPong;

import android.app.Activity;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import jp.co.velsavex.Advertising.Providers.AMoAdHelper;
import jp.co.velsavex.Advertising.Providers.FelloHelper;
import jp.co.velsavex.Advertising.Providers.FlurryHelper;
import jp.co.velsavex.Advertising.Providers.HouseAdHelper;
import jp.co.velsavex.Advertising.SceneManager;
import jp.co.velsavex.Advertising.SplashAdManager;
import jp.co.velsavex.GameService.GameServiceHelper;
import jp.co.velsavex.Social.ShareUtils;

public class VelsavexPlugin {
	private static final String TAG = "VelsavexPlugin";
	/**
	 * Static and overwritten by each constructor call; it stays null until an instance has been
	 * built, and every forwarding call passes it.
	 */
	private static Activity activity;

	//コンストラクタ.
	public VelsavexPlugin(){
		Log.d(TAG,"VelsavexPlugin");
		activity = UnityPlayer.currentActivity;
	}

	//アイコン広告実行.
	public void showIconAd(final int scene) {
		Log.d(TAG,"showIconAd:"+scene);
		// The scene number is passed through unchecked; the goto and help methods below reuse this
		// same call with fixed numbers.
		SceneManager.setScene(activity, scene);
	}
	//アプリプロモーション実行.
	public void showAppliPromotion() {
		Log.d(TAG,"showAppliPromotion");
		AMoAdHelper.showAppliPromotion(activity);
	}
	//アプリプロモーション事前ロード.(ログ出力のみ)
	public void showAppliPromotionPreload() {
		Log.d(TAG,"showAppliPromotionPreload");
	}
	//日本語アプリ情報URLへ遷移.
	public void launchUrlJPN() {
		// The URL is built inline on each call; launchUrlUSA differs only by pointing at the
		// English page.
		String URL_APPINFO = "http://appcatalog.example/appinfo/appinfo_simple.html";
		Log.d(TAG,"launchUrl:"+URL_APPINFO);
		ShareUtils.launchUrl(activity, URL_APPINFO);
	}
	//英語アプリ情報URLへ遷移.
	public void launchUrlUSA() {
		String URL_APPINFO = "http://appcatalog.example/appinfo/appinfo_simple_en.html";
		Log.d(TAG,"launchUrl:"+URL_APPINFO);
		ShareUtils.launchUrl(activity, URL_APPINFO);
	}
	//ツイッターシェアダイアログ表示＆シェア.
	public void launchTwitter(final int scene, final int score, final String boardID) {
		Log.d(TAG,"launchTwitter:"+scene+"_"+score+"_"+boardID);
		// scene, score and boardID are handed on as given, with no range or null checks here.
		ShareUtils.launchTwitter(activity, scene, score, boardID);
	}
	//SNSシェアインテント表示.
	public void shareToSNS(final int score, final String boardID) {
		Log.d(TAG,"shareToSNS:"+score+"_"+boardID);
		// Same score and board arguments as launchTwitter, minus the scene.
		ShareUtils.shareToSNS(activity, score, boardID);
	}
	//自社広告事前ロード.
	public void genuineAdPreparation() {
		Log.d(TAG,"genuineAdPreparation");
		HouseAdHelper.genuineAdPreparation(activity);
	}
	//自社広告表示.
	public void showGenuineAd(final int i) {
		Log.d(TAG,"showGenuineAd:"+i);
		// The index i goes through unchecked; genuineAdPreparation is the separate preload step.
		HouseAdHelper.showGenuineAd(activity, i);
	}
	//goodAdFlgはログ出力のみ.
	public void setGoodAdFlg(final boolean goodAdFlg) {
		Log.d(TAG,"setGoodAdFlg:"+goodAdFlg);
	}
	//フラリーのデータ送信.
	public void reportGameCountToFlurry(final int cnt) {
		Log.d(TAG,"reportGameCountToFlurry:"+cnt);
		// The count is forwarded as is; no running total is kept here.
		FlurryHelper.reportGameCountToFlurry(cnt);
	}
	//googleゲームサービスのランキング画面表示.
	public void rankingLeaderBoard(@SuppressWarnings("unused") final int mode) {
		Log.d(TAG,"rankingLeaderBoard");
		// mode is ignored, and the all-leaderboards screen is opened only when the user is signed
		// in; otherwise the helper retries its connection.
		GameServiceHelper.showRanking();
	}
	//googleゲームサービスのスコア送信.
	public void rankingReportScore(final int score, final int level) {
		Log.d(TAG,"rankingReportScore:"+score+"_"+level);
		// level is only logged, and just score is submitted; it is dropped if the user is not
		// signed in.
		GameServiceHelper.sendRankingScore(score);
	}
	//オプショナル広告表示.
	public void showOptionalAd() {
		Log.d(TAG,"showOptionalAd");
		SplashAdManager.showOptionalAdRank(activity);
	}
	//エムメディアオプショナル広告表示.(ログ出力のみ)
	public void showMMediaOptionalAd() {
		Log.d(TAG,"showMMediaOptionalAd");
	}
	//エムメディア２期オプショナル広告表示.(ログ出力のみ)
	public void showMMediaOptionalAd10() {
		Log.d(TAG,"showMMediaOptionalAd10");
	}
	//終了広告表示.
	public void showExitAd() {
		Log.d(TAG,"showExitAd");
		SplashAdManager.showExitAd(activity);
	}


	//ローカル通知システム(フェロー).
	public void showFelloLocalNotification(final String text, final int time,
			final String bgm){
		Log.d(TAG,"showFelloLocalNotification:"+text);
		// text, time and bgm are forwarded unchanged; the cancel call below passes only bgm.
		FelloHelper.showFelloLocalNotification(text, time, bgm);
	}

	//ローカル通知キャンセル(フェロー).
	public void cancelFelloLocalNotification(final String bgm){
		Log.d(TAG,"cancelFelloLocalNotification:"+bgm);
		FelloHelper.cancelFelloLocalNotification(bgm);
	}

	//一時停止画面へ遷移(アイコン広告と同じ)
	public void gotoPause() {
		Log.d(TAG,"gotoPause");
		// Scene 4 is the pause screen, so this is the same as showIconAd(4).
		SceneManager.setScene(activity, 4);
	}

	//タイトル画面へ遷移(アイコン広告と同じ)
	public void gotoTitle() {
		Log.d(TAG,"gotoTitle");
		// Scene 1 is the title screen; hideHelpInTitle sends the same number.
		SceneManager.setScene(activity, 1);
	}

	//ゲーム画面へ遷移(アイコン広告と同じ)
	public void gotoGame() {
		Log.d(TAG,"gotoGame");
		SceneManager.setScene(activity, 0);
	}

	//タイトル画面のヘルプ画面へ遷移.
	public void showHelpInTitle(){
		Log.d(TAG,"showHelpInTitle");
		// -666 selects the help screen on the title; leaving it goes back to scene 1.
		SceneManager.setScene(activity, -666);
	}

	//タイトル画面のヘルプ画面から抜ける
	public void hideHelpInTitle(){
		Log.d(TAG,"hideHelpInTitle");
		SceneManager.setScene(activity, 1);
	}


}
