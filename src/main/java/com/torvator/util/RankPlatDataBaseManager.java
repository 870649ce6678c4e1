/*
 * Keeps the queue of rankings waiting to be sent and the user key of each app in memory, and
 * mirrors both into one JSON string stored through SaveDataUtil. setSaveDataUtil loads that string
 * and must be called before any method that writes, since each write ends with save, which
 * rewrites the whole document. Callers address queued rankings by list index: getRanking hands out
 * the stored JSONObject itself, and updateRanking takes index lists gathered against the current
 * order. All public methods except getRankingPageUrl and getRankingListSize synchronize on the
 * manager.
 */
package com.torvator.util;

import android.util.Log;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RankPlatDataBaseManager {
	
	/**
	 * ログ用のタグ
	 */
	private static final String TAG = "RankPlatDataBaseManager";

	/**
	 * ランキング情報の保存を行うSaveDataUtilオブジェクト
	 */
	private SaveDataUtil saveDataUtil = null;

	/**
	 * ランキング投稿時のアプリユーザーデータ（キー＝アプリキー、値＝ランキングユーザーキー）
	 */
	private Map<String, String> userKeyMap = new HashMap<String, String>();
	
	/**
	 * 保存しているランキング情報リスト
	 */
	private List<JSONObject> rankingList = new LinkedList<JSONObject>();
	
	/**
	 * SaveDataさせるデータのキーバリュー
	 */
	public interface SAVE_DATA{
		/**
		 * アプリユーザーデータ
		 */
		public interface USER_LIST{

			/**
			 * アプリユーザーデータのアプリキー
			 */
			public static String APP_KEY = "appKey";
			
			/**
			 * アプリユーザーデータのユーザーキー
			 */
			public static String USER_KEY = "userKey";
			
			/**
			 * アプリユーザーデータのキー
			 */
			public static String KEY = "UserList";
		}

		/**
		 * ランキング情報リスト
		 */
		public interface RANKING_LIST{

			/**
			 * ランキング情報のユーザー名
			 */
			public static String USER_NAME = "userName";

			/**
			 * ランキング情報のアプリキー
			 */
			public static String APP_KEY = "appKey";
			
			/**
			 * ランキング情報のゲームモード
			 */
			public static String MODE = "mode";
			
			/**
			 * ランキング情報のキャラクターキー
			 */
			public static String CHARA_KEY = "charaKey";
			
			/**
			 * ランキング情報の得点
			 */
			public static String SCORE = "score";

			/**
			 * ランキング情報のプレイ日付
			 */
			public static String PLAY_DATE = "playDate";

			/**
			 * ランキング情報のコメント
			 */
			public static String COMMENT = "comment";

			/**
			 * ランキング情報の再送回数
			 */
			public static String COUNT = "count";

			/**
			 * ランキング情報の前回送信日
			 */
			public static String SEND_DATE = "sendDate";

			/**
			 * ランキング情報を保存するためのSaveDataのキー
			 */
			public static String KEY = "SaveRankingList";
		}
	}
	/**
	 * SaveDataUtilオブジェクトを設定する
	 * <p>
	 * SaveDataUtilオブジェクトに保存されているアプリユーザーデータ、ランキング投稿データを読み込む
	 * </p>
	 * @param _saveDataUtil ランキング情報の保存を行うSaveDataUtilオブジェクト
	 */
	synchronized
	public void setSaveDataUtil(SaveDataUtil _saveDataUtil){
		//オブジェクトを退避させる
		saveDataUtil = _saveDataUtil;
		// Loaded entries are added to what the map and list already hold rather than replacing it.
		// A null or empty string leaves both untouched; a JSONException stops loading at the bad
		// element and keeps everything read before it.
		try {
			//ユーザーデータを読み込む
			String str = saveDataUtil.read();
			//データが保存済みの場合
			if(str != null && !"".equals(str)){
				//読み込むデータをjsonデータに変換する
				JSONObject json = new JSONObject(str);
				//アプリユーザーデータが保存されている場合
				if(json.has(SAVE_DATA.USER_LIST.KEY)){
					JSONArray jArray = json.getJSONArray(SAVE_DATA.USER_LIST.KEY);
					for(int i=0, iLen=jArray.length(); i < iLen; i++){
						JSONObject obj = jArray.getJSONObject(i);
						//アプリごとのデータを退避する
						userKeyMap.put(obj.getString(SAVE_DATA.USER_LIST.APP_KEY), obj.getString(SAVE_DATA.USER_LIST.USER_KEY));
					}
				}
				//ランキング投稿データが保存されている場合
				if(json.has(SAVE_DATA.RANKING_LIST.KEY)){
					JSONArray jArray = json.getJSONArray(SAVE_DATA.RANKING_LIST.KEY);
					for(int i=0, iLen=jArray.length(); i < iLen; i++){
						// Each stored ranking is kept as parsed, COUNT and SEND_DATE included, so
						// retry state survives a restart.
						rankingList.add(jArray.getJSONObject(i));
					}
				}
			}
		} catch (JSONException e) {
			//読み込みエラーの場合、空データとして処理させる
			Log.e(TAG, String.format("%s:%s", e.getClass().getName(), e.getMessage()));
		}
	}
	
	/**
	 * ランキング投稿日付情報を追加するメソッド
	 * @param appKey アプリキー
	 * @param userName ランキングユーザー名
	 * @param mode 難易度
	 * @param charaKey キャラクターキー
	 * @param score 得点
	 * @param comment コメント
	 */
	synchronized
	public void addRanking(String appKey, String userName, String mode, String charaKey, String score, String comment)
	{
		//ランキング投稿日付情報を保存する
		try {
			// PLAY_DATE and SEND_DATE both get this time in milliseconds and COUNT starts at 0;
			// RankPlatBaseService.send compares both against its retry limits.
			long date = (new Date()).getTime();
			JSONObject obj = new JSONObject();
			obj.put(SAVE_DATA.RANKING_LIST.APP_KEY, appKey);
			obj.put(SAVE_DATA.RANKING_LIST.USER_NAME, userName);
			obj.put(SAVE_DATA.RANKING_LIST.MODE, mode);
			obj.put(SAVE_DATA.RANKING_LIST.CHARA_KEY, charaKey);
			obj.put(SAVE_DATA.RANKING_LIST.SCORE, score);
			obj.put(SAVE_DATA.RANKING_LIST.PLAY_DATE, date);
			obj.put(SAVE_DATA.RANKING_LIST.COMMENT, comment);
			obj.put(SAVE_DATA.RANKING_LIST.COUNT, 0);
			obj.put(SAVE_DATA.RANKING_LIST.SEND_DATE, date);
			rankingList.add(obj);
		} catch (JSONException e) {
			Log.e(TAG, String.format("%s:%s", e.getClass().getName(), e.getMessage()));
		}
		// save runs even when building the entry failed, writing the unchanged list.
		this.save();
	}
	
	/**
	 * ランキング投稿日付情報を取得するメソッド
	 * @param idx ランキング投稿日付情報のIndex
	 * @return ランキング投稿日付情報
	 */
	synchronized
	public JSONObject getRanking(int idx)
	{
		// Returns the live object, not a copy; an index outside 0..size-1 throws
		// IndexOutOfBoundsException.
		return rankingList.get(idx);
	}
	
	/**
	 * ランキング投稿日付情報を更新・削除するメソッド
	 * @param updateList 再送回数を増やすランキングのIndex
	 * @param deleteList 削除するランキングのIndex
	 */
    synchronized
	public void updateRanking(List<Integer> updateList, List<Integer> deleteList){
		try {
			// Updates run before any delete, so every index still refers to the order the caller
			// saw; each listed entry's COUNT goes up by one.
			int iLen = updateList.size();
			for(int i=0; i < iLen; i++){
				int idx = updateList.get(i);
				JSONObject obj = rankingList.get(idx);
				obj.put(SAVE_DATA.RANKING_LIST.COUNT, obj.getInt(SAVE_DATA.RANKING_LIST.COUNT) + 1);
			}
			//降順に変更する
			Collections.sort(deleteList, new Comparator<Integer>(){
				// Sorting descending removes from the back: for [A, B, C] with deleteList [0, 2],
				// C goes before A, leaving B; in ascending order index 2 would point past the end
				// once A was gone. The caller's list is sorted in place.
				public int compare(Integer lhs, Integer rhs) {
					return lhs.intValue() == rhs.intValue() ? 0 : lhs > rhs ? -1 : 1;
				}
			});
			iLen = deleteList.size();
			for(int i=0; i < iLen; i++){
				int idx = deleteList.get(i);
				// idx is an int, so remove(int) deletes by position rather than searching for an
				// equal Integer.
				rankingList.remove(idx);
			}
		} catch (JSONException e) {
			Log.e(TAG, String.format("%s:%s", e.getClass().getName(), e.getMessage()));
		}
    	// A JSONException from an update skips the remaining updates and all deletes, but the list
    	// is still saved.
    	this.save();
    }

    /**
     * アプリユーザーデータを追加するメソッド
     * @param appKey アプリキー
     * @param userKey ユーザーキー
     */
    synchronized
    public void addUserKey(String appKey, String userKey){
    	// Replaces any earlier key for the same app and saves at once.
    	userKeyMap.put(appKey, userKey);
    	this.save();
    }
    
    /**
     * 指定されたアプリ用のユーザーキーを返すメソッド
     * @param appKey ユーザーキーを取得するアプリのアプリキー
     * @return アプリに使用されるユーザーキー
     */
    synchronized
    public String getUserKey(String appKey){
    	// Returns null when the app has no user key yet.
    	return userKeyMap.get(appKey);
    }

    /**
     * ランキング表示ページのURLを取得するメソッド
     * @param appKey アプリキー
     * @param mode ゲームモード
     * @return ランキング表示ページのURL
     */
    public String getRankingPageUrl(String appKey, Integer mode){
    	String userKey = getUserKey(appKey);
    	String smode = null;
    	// A null mode is passed on as null rather than as a string; userKey is null too when the
    	// app has none yet.
    	if(mode != null){
    		smode = mode.toString();
    	}
    	return RankPlatRequest.getRankingPageUrl(appKey, smode, userKey);
    }
    
    /**
     * 登録されているランキング投稿日付数を返すメソッド
     * @return 登録されているランキング投稿日付数
     */
    public int getRankingListSize(){
    	return rankingList.size();
    }
    
    /**
     * SaveDataさせるランキング情報を生成して保存する
     * @return 保存に成功した場合true
     * <p>
     * ユーザーデータは{"UserList":[{"appKey":"dummyAppKey", "userKey":"dummyUserKey"}, ...]}<br>
     * ランキング情報データは{"SaveRankingList":[{"appKey":"dummyAppKey", "userName":"dummyUser", ...}, ...]}
     * </p>
     */
    private boolean save(){
		// Returns false if building the JSON fails, otherwise whatever SaveDataUtil.save reports.
		boolean ret = false;
		try {
	    	JSONObject json = new JSONObject();
	    	// Empty collections are left out of the document, so a drained queue saves no
	    	// SaveRankingList key and loads back as an empty list.
	    	if(userKeyMap.size() > 0){
	    		JSONArray jUser = new JSONArray();
				for(Iterator<Entry<String, String>> it = userKeyMap.entrySet().iterator(); it.hasNext();){
					Entry<String, String> e = it.next();
					JSONObject obj = new JSONObject();
					obj.put(SAVE_DATA.USER_LIST.APP_KEY, e.getKey());
					obj.put(SAVE_DATA.USER_LIST.USER_KEY, e.getValue());
					jUser.put(obj);
				}
    			json.put(SAVE_DATA.USER_LIST.KEY, jUser);
	    	}
	    	if(rankingList.size() > 0){
	    		JSONArray jRanking = new JSONArray();
	    		int i = 0, iLen = rankingList.size();
	    		while(i < iLen){
	    			jRanking.put(rankingList.get(i));
	    			i++;
	    		}
				json.put(SAVE_DATA.RANKING_LIST.KEY, jRanking);
	    	}
			String str = json.toString();
			//ユーザーデータを保存・退避する
			ret = saveDataUtil.save(str);
		} catch (JSONException e) {
			Log.e(TAG, String.format("%s:%s", e.getClass().getName(), e.getMessage()));
		}
		return ret;
    }
}
