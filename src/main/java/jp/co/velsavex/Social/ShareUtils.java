/*
 * Turns a game score into share text and hands it, or a plain link, to other apps through implicit
 * intents started from the calling activity. launchTwitter and shareToSNS each build text from
 * string resources, the score, the app name with spaces removed as a hashtag, and a store link
 * ending in this package name, then start an ACTION_SEND intent of type text/plain. launchUrl
 * opens a link with ACTION_VIEW. Nothing is kept between calls.
 */
package jp.co.velsavex.Social;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import jp.co.velsavex.NinjaPingPong.R;

public class ShareUtils {
  private static final String TAG = "ShareUtils";

  /**
   * 指定URLを新規アクティビティとして開く
   * 
   * @param activity
   *          このメソッドを呼び出したアクティビティ
   * @param strUrl
   *          開くURL
   */
  public static void launchUrl(Activity activity, String strUrl) {
    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(strUrl));
    // There is no catch here, so a failure to resolve the view intent reaches the caller.
    activity.startActivity(intent);
  }

  /**
   * Twitter起動。
   * 
   * @param activity
   *          このメソッドを呼び出したアクティビティ
   * @param scene
   *          1ならベストスコア、それ以外はスコアとして投稿する
   * @param score
   *          投稿するスコア
   */
  static public void launchTwitter(Activity activity, int scene, final int score, final String boardID) {
    Log.v(TAG, "launchTwitter()");
    // Spaces are stripped so the name forms one hashtag token; a name such as "A B" becomes "#AB".
    String strHashTag = activity.getResources().getString(R.string.app_name).replaceAll(" ", "");
    String strAndroidGame = activity.getResources().getString(R.string.share_utils_android_game);
    String strScore = "";
    // Only scene 1 picks the best-score label; every other value, including 0 and negatives, uses
    // the plain score label.
    if (scene == 1) {
      strScore = activity.getResources().getString(R.string.share_utils_best_score);
    } else {
      strScore = activity.getResources().getString(R.string.share_utils_score);
    }

    // For score 120 the text is the score label, " [120] ", the game label, the app name in
    // brackets, the store link with this package name, then " #" and the hashtag.
    String str = strScore + " [" + score + "] " + strAndroidGame + " [" + activity.getResources().getString(R.string.app_name) + "] " + "https://play.google.com/store/apps/details?id="
        + activity.getPackageName() + " #" + strHashTag;
    // A failure to start the share, such as no app accepting the send intent, is only logged and
    // the share is dropped.
    try {
      Intent tweetIntent = new Intent(Intent.ACTION_SEND);
      tweetIntent.setAction(Intent.ACTION_SEND);
      tweetIntent.setType("text/plain");
      tweetIntent.putExtra(Intent.EXTRA_TEXT, str);
      activity.startActivity(tweetIntent);
    } catch (Exception e) {
      Log.d(TAG, "Twitter起動失敗 Error");
    }
  }

  /**
   * SNS Share.
   * 
   * @param activity
   *          このメソッドを呼び出したアクティビティ
   * @param score
   *          投稿するスコア
   */
  @Deprecated
  public static void shareToSNS(Activity activity, final int score, final String boardID) {
    String hashTag = activity.getResources().getString(R.string.app_name).replaceAll(" ", "");
    // Same delivery as launchTwitter, but with fixed English text and the hashtag placed before
    // the link.
    String str = "I just scored " + score + " in #" + hashTag + " " + "https://play.google.com/store/apps/details?id=" + activity.getPackageName();
    try {
      Intent tweetIntent = new Intent(Intent.ACTION_SEND);
      tweetIntent.setAction(Intent.ACTION_SEND);
      tweetIntent.setType("text/plain");
      tweetIntent.putExtra(Intent.EXTRA_TEXT, str);
      activity.startActivity(tweetIntent);
    } catch (Exception e) {
      Log.d("Twitter起動失敗", "Error");
    }
  }
}
