/*
 * Exposes a single stored points value to other components through a content provider. One URI is
 * registered in uriMatcher: the table path under an authority built from appName. query returns
 * the value column of the row keyed goodiapoints. update decodes the incoming value with
 * VelsavexPointsCrypto, clamps it to 0..9999 and writes it to that same row. insert, delete and
 * getType do nothing, so the row that VelsavexPointsSQLite.onCreate creates is the one that is
 * read and written.
 */
package jp.co.velsavex.VelsavexPoints;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

/** *****************************************************************
 *
 * グッディアポイントを保持するContentProvider.
 ***************************************************************** */
public class VelsavexPointsProvider extends ContentProvider{

	// DB関連情報
	public final static Uri CONTENT_URI = Uri.parse(VelsavexPointsProvider.uri + "/" + VelsavexPointsSQLite.TABLE_GOODIAPOINTS);
	/**
	 * query and update use none of these null constants and ignore the caller's selection,
	 * selectionArgs and sortOrder.
	 */
	public final static String SELECTION = null;
	public final static String[] SELECTION_ARGS = null;
	public final static String SORT_ORDER = null;
	/**
	 * authority and uri are constant expressions built from appName, so CONTENT_URI gets their
	 * full values even though it is declared first; its path ends in /goodiapoints.
	 */
	private final static String authority = "jp.co.velsavex." + VelsavexPointsProvider.appName + ".VelsavexPoints.provider";
	private final static String uri = "content://" + VelsavexPointsProvider.authority;
    private static final int GOODIAPOINT_ID = 1;
	private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	private static final String appName = "NinjaPingPong";

	private String TAG = "VelsavexPointsProvider";

    // DB
    private VelsavexPointsSQLite db = null;

	static {
		//appName毎のauthorityでURIを登録.
		uriMatcher.addURI(
				VelsavexPointsProvider.authority, //ContentProviderのURI
				VelsavexPointsSQLite.TABLE_GOODIAPOINTS, //テーブル名
				GOODIAPOINT_ID); //テーブルID
    }

	@Override
	public boolean onCreate() {
		Log.v(TAG,"onCreate");
		// Only the helper is constructed here; the database file, with its initial row, is created
		// on the first getWritableDatabase call.
		db = new VelsavexPointsSQLite(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		Log.v(TAG,"query()");
		Cursor c = null;

		// A URI that does not match skips the switch, and query returns null.
		switch(uriMatcher.match(uri)) {
			case GOODIAPOINT_ID :
				// Builds key='goodiapoints', comparing the key column with a fixed literal, so no
				// selection arguments are needed.
				String where = VelsavexPointsSQLite.KEY_ID_GOODIAPOINTS + "='" + VelsavexPointsSQLite.KEY_GOODIAPOINTS + "'";
				c = db.getWritableDatabase().query(
						VelsavexPointsSQLite.TABLE_GOODIAPOINTS, //テーブル名
						VelsavexPointsSQLite.PROJECTION_GOODIAPOINTS, //取得するカラム
						where,
						null,
						null,
						null,
						null//使用しない・・・
						);
				break;
		}
		return c;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		Log.v(TAG,"update()");

		int count =0;
		// Decoding happens before the URI check, so it also runs for URIs that do not match. If
		// the decoded text is not an integer, Integer.parseInt throws NumberFormatException and
		// nothing is written.
		String decoded = VelsavexPointsCrypto.decode(VelsavexPointsProvider.appName,
				values.getAsString(VelsavexPointsSQLite.VelsavexPointsColums.COL_VALUE));
		int points = Integer.parseInt(decoded);
		// For example, a decoded "12000" becomes 9999, "-5" becomes 0 and "350" stays 350.
		points = limitedVelsavexPoints(points);
		ContentValues finalValues = new ContentValues();
		// The clamped number is stored as its decimal text in the INT value column.
		finalValues.put(VelsavexPointsSQLite.VelsavexPointsColums.COL_VALUE , ""+points);

		switch(uriMatcher.match(uri)) {
			case GOODIAPOINT_ID :
				String where = VelsavexPointsSQLite.KEY_ID_GOODIAPOINTS + "='" + VelsavexPointsSQLite.KEY_GOODIAPOINTS +"'";
				count = db.getWritableDatabase().update(
						VelsavexPointsSQLite.TABLE_GOODIAPOINTS,
						finalValues,
						where,
						null
						);
				break;
		}
		// This is the number of rows updated, or 0 when the URI does not match.
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		Log.v(TAG,"delete()");
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		Log.v(TAG,"getType()");
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		Log.v(TAG,"insert()");
		return null;
	}

	/** ポイントを0〜9999の範囲に制限する */
	private int limitedVelsavexPoints(int points){
		// Both bounds map to themselves: 9999 stays 9999 and 0 stays 0.
		if(points >= 9999){
			points = 9999;
		}else if( points <= 0 ){
			points = 0;
		}
		return points;
	}

}
