/*
 * SQLiteOpenHelper for the points database file. When the file is first created, it makes the
 * goodiapoints table and inserts one row keyed goodiapoints with value 0, which the provider then
 * reads and updates. The version is 1 and onUpgrade only logs, so this class applies no schema
 * change to an existing file.
 */
package jp.co.velsavex.VelsavexPoints;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;
import android.util.Log;

/** *****************************************************************
 *
 * グッディアポイントを管理するDB。
 ***************************************************************** */
public class VelsavexPointsSQLite extends SQLiteOpenHelper{
	private final static int DATABASE_VERSION = 1;

	public final static String TABLE_GOODIAPOINTS = "goodiapoints";
	/**
	 * Equals COL_KEY, so the provider's where clause on this name targets the key column.
	 */
	public final static String KEY_ID_GOODIAPOINTS = "key";
	public final static String KEY_GOODIAPOINTS = "goodiapoints";
	/**
	 * Projection returning only the value column.
	 */
	public final static String[] PROJECTION_GOODIAPOINTS = {VelsavexPointsColums.COL_VALUE};

    /**
     * Because _id is declared INT rather than INTEGER PRIMARY KEY, it is an ordinary column and
     * not the rowid, so the initial insert leaves it unset.
     */
    private final static String CREATE_TABLE_GOODIAPOINTS = "CREATE TABLE "+ TABLE_GOODIAPOINTS +" ("+
    		BaseColumns._ID +" INT PRIMARY KEY, " +
            VelsavexPointsColums.COL_KEY +" TEXT, "+
    		VelsavexPointsColums.COL_VALUE +" INT)";

    /**
     * The key is KEY_GOODIAPOINTS, which matches the provider's where clause; '0' is stored in the
     * INT column as 0.
     */
    private final static String INTIALIZE_GOODIAPOINTS = "INSERT INTO "+ TABLE_GOODIAPOINTS +" ( "+
    		VelsavexPointsColums.COL_KEY +","+
            VelsavexPointsColums.COL_VALUE +") "+
            "VALUES ('"+ KEY_GOODIAPOINTS +"','0') ";


    private static final String DATABASE_NAME = "goodiapoints.db";

    public VelsavexPointsSQLite(Context context){
        super(context,DATABASE_NAME, null,DATABASE_VERSION);
        Log.d("CONTENT_PROVIDER","VelsavexPointsSQLite()");
    }

    @Override
    public void onCreate(SQLiteDatabase db){
        Log.d("CONTENT_PROVIDER","onCreate()");

        //テーブル作成
        db.execSQL(CREATE_TABLE_GOODIAPOINTS);

        //初期値(0ポイント)を挿入
        db.execSQL(INTIALIZE_GOODIAPOINTS);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d("CONTENT_PROVIDER", "onUpgrade():" + oldVersion + ":" + newVersion);
    }

    /**
     * Column names used by the schema and the provider; the private constructor stops instances
     * from being made.
     */
    public static final class VelsavexPointsColums implements BaseColumns{
		private VelsavexPointsColums() {}

        public static final String COL_KEY = "key";
        public static final String COL_VALUE = "value";

    }
}
