/*
 * Fetches a list of pop-up ads through AdBase, keeps it in static fields, and shows the first ad
 * that passes the action-tag, version-range and stored display rules as an AlertDialog. init must
 * run first: it stores the context, preferences, callback and media id, counts the launch, and
 * sets inited, without which loading only logs and stops. show stores a new context and calls
 * loadAd, which reuses loaded ads or sends a request and shows once the response arrives. Per-ad
 * counters and disabled flags live in SharedPreferences, so they persist across launches, and
 * AdCallback hears about loads, shows, clicks and misses.
 */
package jp.lorvavo.evredex.popad;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import jp.lorvavo.evredex.popad.com.AdBase;
import jp.lorvavo.evredex.popad.com.AdConstants;
import jp.lorvavo.evredex.popad.com.AdResponseCallback;
import jp.lorvavo.evredex.popad.model.AdBody;
import jp.lorvavo.evredex.popad.model.DeveloperInfo;

/**
 *
 * ポップアップ広告の取得と表示を行います。<br /><br />
 *
 * 1. PopAd.init()を呼び出す<br />
 * 2. PopAd.load()を呼び出す (任意)<br />
 * 3. PopAd.show()を呼び出す (広告を出したいタイミング)<br />
 *
 */
public class PopAd {

	/**
	 * Replaced by every init and show, so dialogs and link launches use the latest context; the
	 * dialog needs an Activity here.
	 */
	private static Context context;
	/**
	 * Set only after a response is received; together with non-null posts it lets loadAd skip the
	 * network.
	 */
	private static boolean loaded = false;
	/**
	 * Cleared at the start of init and set at its end, so an exception inside init leaves it
	 * false.
	 */
	private static boolean inited = false;
	private static SharedPreferences pref;
	/**
	 * Last ad list from the server or the cached JSON; null until a response has been parsed.
	 */
	private static AdBody[] posts;
	private static AdCallback adCallback;
	public static PopAd evredexAd;
	private static DeveloperInfo devInfo;
	/**
	 * Created on each request, before loaded can become true, so it exists when a positive button
	 * triggers click measurement.
	 */
	private static AdBase adBase;

	/**
	 * Private so the class is used only through its static methods.
	 */
	private PopAd () {

	}

	/**
	 * 無効
	 */
    public static final String SKIP_HEAD_NO  = "0";

    /**
     * 有効
     */
    public static final String SKIP_HEAD_YES = "1";

	/**
	 * 初期化します。起動回数を記録します。
	 *
	 * @param context applicationContext等
	 * @param mediaId メディアID
	 */
	public static void init(Context context, String mediaId) {
	    // A null callback means no events are sent; every callback use below checks for null.
	    PopAd.init(context, mediaId, null);
	}

	/**
	 * 初期化します。起動回数を記録します。
	 *
	 * @param context applicationContext等
	 * @param mediaId メディアID
	 * @param callback 広告イベントの通知先
	 */
	public static void init(Context context, String mediaId, AdCallback callback) {
	    // Any exception is swallowed; inited then stays false and later loads are refused with a
	    // log line.
	    try {
			PopAd.context = context;
			// Same preference file as AdBase, so launch counts, per-ad counters, disabled flags
			// and the cached JSON share one store.
			pref = context.getSharedPreferences(AdConstants.PREFERENCE_KEY, Context.MODE_PRIVATE);
			loaded = false;
			inited = false;
			adCallback = callback;
			devInfo = new DeveloperInfo(mediaId);
			// Absent means 0, so the first init stores 1; commit writes before init returns.
			int lt = pref.getInt(AdConstants.LAUNCH_TIMES, 0);
			pref.edit().putInt(AdConstants.LAUNCH_TIMES, ++lt).commit();
			inited = true;
	    } catch(Exception e) {}
	}

	/**
	 * 広告データを事前に読み込みます。<br />
	 * なくても動きます。
	 */
	public static void load() {
		// A null action list fetches ads but shows nothing, because loadAd calls showAd only with
		// a non-null action.
		PopAd.loadAd(null);
	}

	/**
	 * 広告を表示します。
	 *
	 * @param context ダイアログを出すActivity(applicationContextでは出せません)　contextは基本的にshowのたびに入ってくるものを使う。
	 * @param action dailyなら日次ポップアップ、startはapp起動ポップアップという風にユーザー定義のタグ
	 */
	public static void show(Context context, String action) {
	    try {
	        PopAd.context = context;
	        // Wraps the single tag in a one-element array; exceptions are swallowed here, unlike
	        // in the array overload.
	        PopAd.loadAd(new String[]{action});
	    } catch(Exception e) {}
	}

	/**
     * 広告を表示します。
     *
     * @param context ダイアログを出すActivity(applicationContextでは出せません)　contextは基本的にshowのたびに入ってくるものを使う。
     * @param action dailyなら日次ポップアップ、startはapp起動ポップアップという風にユーザー定義のタグ
     */
    public static void show(Context context, String[] action) {
        PopAd.context = context;
        PopAd.loadAd(action);
    }

    /**
	 * 広告の取得、表示をします。
	 *
	 * @param action actionが一致した広告のみを表示します。
	 */
	private static void loadAd(String[] action) {
		// Loaded ads are reused; otherwise each call sends a new request.
		if(loaded && posts != null) {
		    // ダイアログ表示
		    if(action != null) {
		        PopAd.showAd(action);
		    }
		} else {
		    // Checked only on the request path, since the reuse path needs posts that only a
		    // request after a successful init can set.
		    if(!inited) {
                Log.w(AdConstants.LOG_TAG, "-8 : popad is not inited.");
                return;
		    }
			//ロード
	        adBase = new AdBase(
	            context,
	            new AdResponseCallback() {

                    @Override
                    public void onTimeout() {
                        ; //タイムアウト処理.各自定義してください。
                    }

                    @Override
                    public void onReceiveResponse(AdBody[] adroot) {
                        // posts and loaded must be set before showAd, which refuses to show while
                        // loaded is false and reads posts.
                        posts = adroot;
                        if(adCallback != null) {
                            adCallback.onAdLoaded(adroot);
                        }
                        loaded = true;
                        if(action != null) {
                            PopAd.showAd(action);
                        }
                    }

                    @Override
                    public void onReceiveError(AdBase.PopAdError err, String message) {
                        // Errors are only logged; loaded stays false, so the next show requests
                        // again.
                        Log.w(AdConstants.LOG_TAG, "-8 : " + err.getErrorCode() + ", msg:" + message);
                    }
	            }
	        );
	        // The request is asynchronous, so show returns before any dialog appears; the dialog
	        // comes from onReceiveResponse.
	        adBase.requestAd(devInfo);
		}
	}

	private static void showAd(String[] action) {
		if(!loaded) { //ロードされていなかったら
			Log.d(AdConstants.LOG_TAG, AdBase.PopAdError.CLIENTERROR.getErrorCode() + " : Ad is not loaded.");
			return;
		}
		// Null means no ad qualified; getAdBody has already reported that through onAdIgnored when
		// posts existed.
		AdBody body = PopAd.getAdBody(action);
		if(body != null) {
            showAdDialog(body);
		}
	}

	/**
	 * 広告を表示します。
	 *
	 * @param action dailyなら日次ポップアップ、startはapp起動ポップアップという風にユーザー定義のタグ
	 */
	private static void showAd(String action) throws IllegalStateException {
	    PopAd.showAd(new String[]{action});
	}

	/**
	 * 広告の本体パラメータを取得します。
	 *
	 * @param action
     * @return AdBody 出す広告が無い場合はnullが返ります。
	 */
	private static AdBody getAdBody(String[] action) throws IllegalStateException {
	    if(!inited) {
	        Log.d(AdConstants.LOG_TAG, AdBase.PopAdError.CLIENTERROR.getErrorCode() + " : Ad is not initialized.");
	        return null;
	    }
        if(posts == null) {
            return null;
        }
        for(AdBody adBody:posts) { // post判定
            // Ads with no tag can never be chosen.
            if(adBody.action_tag == null || adBody.action_tag.length() <= 0) { //アクションタグが設定されていない
                continue;
            }
            String tag = adBody.action_tag;
            for(String p: action) {
                // The first ad in server order whose tag equals any requested action and that
                // passes the checks below is returned.
                if(p.equals(tag)) {
                    try {
                        PackageInfo pkgInf = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
                        // With no bounds the range is [versionCode, versionCode + 1), which holds
                        // the current version, so missing bounds filter nothing.
                        int min = pkgInf.versionCode;
                        int max = pkgInf.versionCode + 1;
                        int versionCode = pkgInf.versionCode;
                        String ver = adBody.min_version;
                        if(ver != null && ver.length() > 0) {
                            min = Integer.parseInt(ver);
                        }
                        ver = adBody.max_version;
                        if(ver != null && ver.length() > 0) {
                            max = Integer.parseInt(ver);
                        }
                        // Max is exclusive: with versionCode 5, min "3" and max "5" the ad is
                        // skipped, while max "6" lets it through; disabled ads are skipped too.
                        if(versionCode < min || versionCode >= max || PopAd.isDisabledAd(adBody)) {
                            continue;
                        }
                        return adBody;
                    } catch (NumberFormatException e) {
                        Log.w(AdConstants.LOG_TAG, AdBase.PopAdError.PARAMETERERROR.getErrorCode() + " : Version number is not valid.");
                        continue;
                    } catch (PackageManager.NameNotFoundException e) {
                        Log.w(AdConstants.LOG_TAG, AdBase.PopAdError.PARAMETERERROR.getErrorCode() + " : version infomation is not valid.");
                        continue;
                    }
                }
            }
        }
        //無視されたことを通知
        if(adCallback != null) {
            // Reached when no ad qualifies, including an empty list, but not when init failed or
            // posts is null, which return earlier.
            adCallback.onAdIgnored();
        }
        return null;
	}

	private static boolean skipAdAtFirstTime(AdBody adBody) {
	    // Only the value "1" skips the first attempt; any other value, or none, shows from the
	    // start.
	    return adBody.skip_head != null && PopAd.SKIP_HEAD_YES.equals(adBody.skip_head);
	}

	/**
	 * 広告が無効の場合はtrueを返す
	 * @param adBody
	 * @return
	 */
	private static boolean isDisabledAd(AdBody adBody) {
	    // The key is per ad id, so disabling one ad leaves the others alone; a missing key means
	    // enabled.
	    return pref.getBoolean(getDisabledAdKey(adBody), false);
	}

    private static String getDisabledAdKey(AdBody adBody) {
        return AdConstants.NEED_DISPLAY + "_" + adBody.id;
    }

	/**
	 * 広告をダイアログにより表示します。
	 *
	 * @param body 表示が広告情報のAdBody
	 */
    private static void showAdDialog(final AdBody body) {
        // Counts show attempts per ad and is advanced before any decision, so it grows even when
        // no dialog appears.
        String keyLaunchTime = AdConstants.LAUNCH_TIMES + "_" + body.id;
        int tryIndicateTimes = pref.getInt(keyLaunchTime, 0);
        pref.edit().putInt(keyLaunchTime, tryIndicateTimes + 1).commit();

        // With skip_head "1" the first attempt, count 0, shows nothing; later attempts go on to
        // the interval check.
        if(tryIndicateTimes != 0 || !PopAd.skipAdAtFirstTime(body)) {

            int interval = 0; // 未設定・不正・0なら毎回
            try {
                interval = Integer.parseInt(body.interval);
            } catch(NumberFormatException e) {}
            // The count before this attempt must be a multiple of interval: interval 3 shows at
            // counts 0, 3 and 6, or 3, 6 and 9 when the first is skipped.
            if(interval == 0 || tryIndicateTimes % interval == 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(body.title);
                builder.setMessage(body.body);
                // Each button is added only when its label is non-empty.
                if(body.button1 != null && body.button1.length() > 0) {
                    builder.setPositiveButton(body.button1,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                onClickDialogButton(body, dialog, 1);
                                // Click measurement is sent after the click is handled and only
                                // for the positive button.
                                adBase.requestMeasureClick(body);
                            }
                        }
                    );
                }
                if(body.button2 != null && body.button2.length() > 0) {
                    builder.setNegativeButton(body.button2,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                onClickDialogButton(body, dialog, 2);
                            }
                        }
                    );
                }


                // A callback may veto the dialog through onPreShowAd; with no callback it is
                // shown.
                if((adCallback != null && adCallback.onPreShowAd(body))  || adCallback == null) {
                    AlertDialog dialog = builder.create();
                    dialog.show();
                    // A "once" ad is disabled as soon as it is shown, so isDisabledAd filters it
                    // out in later searches.
                    if(AdConstants.DISPLAY_TYPE_ONCE.equals(body.display_type)) {
                        pref.edit().putBoolean(getDisabledAdKey(body), true).commit();
                    }
                    if(adCallback != null) {
                        // Called only after the dialog is shown, so vetoed ads do not reach
                        // onShowAd.
                        adCallback.onShowAd(body);
                    }
                }
            }
        }
    }

    private static void onClickDialogButton(AdBody body, DialogInterface dialog, int button) {
        switch(button) {
            case 1: //PositiveButton
                {
                    String url = body.url;
                    // A null url only closes the dialog, with no callback and no disable flag.
                    if(url == null) {
                        dialog.dismiss();
                        break;
                    }

                    // A "jump" ad is disabled only when its link is followed, not when it is
                    // merely shown.
                    if(AdConstants.DIAPLAY_TYPE_GONE_IF_VIEWED.equals(body.display_type)) {
                        pref.edit().putBoolean(getDisabledAdKey(body), true).commit();
                    }

                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    // Starting an activity from a non-Activity context requires
                    // FLAG_ACTIVITY_NEW_TASK.
                    if(!(context instanceof Activity)) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    // An empty url skips the launch but still reports a click through onAdResult.
                    if(url != null && url.length() > 0) {
                        context.startActivity(intent);
                    }
                    if(adCallback != null) {
                        // The third argument is false in this call, the only one shown.
                        adCallback.onAdResult(true, body.url, false);
                    }
                    dialog.dismiss();
                    break;
                }
            case 2:
                //NegativeButton
                dialog.dismiss();
                // The negative button only closes the dialog; no callback or measurement follows.
                break;
            default:
                dialog.dismiss();
        }
    }
}
