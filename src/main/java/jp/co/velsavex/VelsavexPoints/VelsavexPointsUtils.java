/*
 * Reads and writes an app's point value through that app's own content provider, whose authority
 * is built from the app name. Written values are encoded with VelsavexPointsCrypto, keyed by the
 * same name.
 */
package jp.co.velsavex.VelsavexPoints;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

/** *****************************************************************
 *
 * 各アプリのVelsavexPointsProviderを通してグッディアポイントを読み書きする.
 ***************************************************************** */
public class VelsavexPointsUtils {
	private static final String TAG = "VelsavexPointsUtils";

	private static Uri getContentUri(String appName) {
		return Uri.parse("content://jp.co.velsavex." + appName + ".VelsavexPoints.provider/" + VelsavexPointsSQLite.TABLE_GOODIAPOINTS);
	}

	/** ポイントを取得する(プロバイダーまたは行がなければ0) */
	public static int getVelsavexPoints(Context context, String appName) {
		Cursor c = context.getContentResolver().query(getContentUri(appName),
				VelsavexPointsSQLite.PROJECTION_GOODIAPOINTS, null, null, null);
		if (c == null) {
			return 0;
		}
		try {
			// Only the first projected column of the first row is read.
			return c.moveToFirst() ? c.getInt(0) : 0;
		} finally {
			c.close();
		}
	}

	/** ポイントを暗号化して保存する(プロバイダー側で復号し0〜9999に制限する) */
	public static void setVelsavexPoints(Context context, String appName, int points) {
		ContentValues values = new ContentValues();
		values.put(VelsavexPointsSQLite.VelsavexPointsColums.COL_VALUE, VelsavexPointsCrypto.encode(appName, Integer.toString(points)));
		try {
			// An unknown authority is caught as IllegalArgumentException and only logged, so the
			// write does nothing for a missing app.
			context.getContentResolver().update(getContentUri(appName), values, null, null);
		} catch (IllegalArgumentException e) {
			Log.w(TAG, "No provider for " + appName);
		}
	}
}
