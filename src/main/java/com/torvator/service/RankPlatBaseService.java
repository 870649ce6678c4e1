/*
 * Queues ranking submissions handed to a started service and uploads them in the background.
 * onStartCommand stores each submission through the RankPlatDataBaseManager that the subclass
 * supplies, then asks for an immediate send. send runs on a java.util.Timer thread, posts every
 * queued entry through RankPlatRequest and passes the collected update and delete index lists back
 * to the manager in one call. Depending on the outcome it stops the service, reschedules itself
 * now or an hour later, or marks the network as lost and waits for the connectivity broadcast. The
 * fields connected, timer and timerDate are shared by the main thread and the timer thread and are
 * written only while holding the service's monitor.
 */
package com.torvator.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.torvator.util.RankPlatDataBaseManager;
import com.torvator.util.RankPlatDataBaseManager.SAVE_DATA;
import com.torvator.util.RankPlatException;
import com.torvator.util.RankPlatRequest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses supply the manager through getRankPlatDataManager, which onCreate calls once; every
 * later add, read and update goes through that one instance, so it must already have a
 * SaveDataUtil set, since each of its write methods saves through it.
 */
public abstract class RankPlatBaseService extends Service {

	/**
	 * ログ用のタグ
	 */
	private static final String TAG = "RankPlatBaseService";

	/**
	 * 送信エラーでランキングの有効期限が切れるまでタイマーが実行される間隔（秒）
	 */
	private static final int TIMER_SECOND = 3600;

	/**
	 * 送信エラーでランキングが送信できなかった場合に有効期限切れとなる期限の日数
	 */
    private static final int EXPIRE_DAY = 7;

    /**
     * 送信エラーでランキングが送信できなかった場合に有効期限切れとなる送信回数
     */
    private static final int EXPIRE_COUNT = 3;

    /**
     * ネットワークの接続状況
     */
    private boolean connected = true;

    /**
     * 送信時間を登録するタイマー
     */
    private Timer timer = null;

    /**
     * タイマーに登録された時間
     */
    private Date timerDate = null;
    
    /**
     * ランキングデータのデータベース操作クラス
     */
    private RankPlatDataBaseManager rankPlatDataManager = null;

    /**
     * サービスにIntentオブジェクトで渡すExtrasを設定するためのもの
     */
    public interface START_COMMAND_BUNDLE{
    	/**
    	 * アプリ識別キー
    	 */
    	String APP_KEY = "appKey";

    	/**
    	 * プレイヤー名
    	 */
    	String USER_NAME = "userName";

    	/**
    	 * ゲームモード
    	 */
    	String MODE = "mode";

    	/**
    	 * キャラクターキー
    	 */
    	String CHARA_KEY = "charaKey";

    	/**
    	 * スコア
    	 */
    	String SCORE = "score";

    	/**
    	 * コメント
    	 */
    	String COMMENT = "comment";
    }
    
	/**
	 * データベース操作クラスを返すメソッド
	 * @return ランキングデータデータベース操作クラス
	 */
    public abstract RankPlatDataBaseManager getRankPlatDataManager();
    
    /**
     * ネットワーク接続状態の変化を取得するBroadcastReceiverオブジェクト
     */
    private BroadcastReceiver connectivityActionReceiver = new BroadcastReceiver() {
        // Runs on the main thread for each connectivity change. It acts only after send has set
        // connected to false, so broadcasts while sending is healthy, or while connected keeps its
        // initial true, schedule nothing; after a lost connection the first broadcast that finds a
        // network restarts sending at once.
        @Override
        public void onReceive(Context c, Intent i) {
        	//ネットワーク状況が未接続から接続ステータスに移行した場合
            if (!connected && isConnected()) {
            	//現在時間で再度送信を開始
                setTimerTask(new Date());
            }
        }
    };

    /**
     * ネットワーク接続状態を検出するメソッド
     * @return ネットワークが接続状態の場合ture - 未接続の場合はfalse
     */
    private boolean isConnected(){
        // Reports false when there is no active network, since getActiveNetworkInfo then returns
        // null; otherwise the active network's isConnected decides.
        ConnectivityManager cm = (ConnectivityManager)getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        return ni != null ?  cm.getActiveNetworkInfo().isConnected() : false;
    }

    /* (非 Javadoc) 
     * @see android.app.Service#onCreate() 
     */
    @Override
    public void onCreate() {
        super.onCreate();
    	// The manager is fetched before the receiver is registered, so an early broadcast already
    	// finds it set; the receiver must stay registered for the life of the service, because a
    	// cycle that ends offline schedules no timer and relies on it to resume.
    	Log.d(TAG, "onCreate");
    	//データベース操作クラスを取得する
        rankPlatDataManager = getRankPlatDataManager();
        //ネットワークの変更タスクを登録する
        registerReceiver(connectivityActionReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }
    
    /* (非 Javadoc) 
     * @see android.app.Service#onBind(android.content.Intent) 
     */
    @Override
    public IBinder onBind(final Intent intent) {
        // Returning null refuses binding, so work arrives only through start intents.
        return null;
    }

    /* (非 Javadoc) 
     * @see android.app.Service#onStartCommand(android.content.Intent, int, int) 
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	Log.d(TAG, "onStartCommand");
    	// A null intent arrives when the system restarts the sticky service; nothing is queued
    	// then and only a send of the stored entries is scheduled.
    	if(intent != null){
        	Bundle b = intent.getExtras();
        	// The extras become one ranking row; APP_KEY, USER_NAME and COMMENT are read as
        	// strings and come back null when absent.
        	if(b != null && !b.isEmpty()){
        		String appKey = b.getString(START_COMMAND_BUNDLE.APP_KEY);
        		String userName = b.getString(START_COMMAND_BUNDLE.USER_NAME);
        		String mode = "";
        		// MODE, CHARA_KEY and SCORE are read with getLong and stored as decimal strings,
        		// e.g. a score of 12500L becomes "12500"; an absent key leaves an empty string,
        		// and a value put under another type reads as 0 because Bundle.getLong falls back
        		// to its default.
        		if(b.get(START_COMMAND_BUNDLE.MODE) != null){
        			mode = Long.valueOf(b.getLong(START_COMMAND_BUNDLE.MODE)).toString();
        		}
        		String charaKey = "";
        		if(b.get(START_COMMAND_BUNDLE.CHARA_KEY) != null){
        			charaKey = Long.valueOf(b.getLong(START_COMMAND_BUNDLE.CHARA_KEY)).toString();
        		}
        		String score = "";
        		if(b.get(START_COMMAND_BUNDLE.SCORE) != null){
        			score = Long.valueOf(b.getLong(START_COMMAND_BUNDLE.SCORE)).toString();
        		}
        		String comment = b.getString(START_COMMAND_BUNDLE.COMMENT);
        		//ランキング情報をデータベースに登録する
        		rankPlatDataManager.addRanking(appKey, userName, mode, charaKey, score, comment);
        	}
    	}
    	
    	//現在時間で再度送信を開始
    	this.setTimerTask(new Date());
    	
    	// START_STICKY asks the system to recreate the service after it is killed, so queued
    	// entries get retried without a new submission.
    	return START_STICKY;
    }

    /* (非 Javadoc) 
     * @see android.app.Service#onDestroy() 
     */
    @Override
    public void onDestroy(){
    	Log.d(TAG, "onDestroy");
    	//ネットワーク接続状態を通知するレシーバーを停止する
    	unregisterReceiver(connectivityActionReceiver);
    	//送信スケジュールを登録されていた場合、スケジュールをキャンセルする
    	if(timer != null){
    		// Cancelling discards only the pending send; the queued entries are not touched.
    		timer.cancel();
    	}
        super.onDestroy();
    }
    
    /**
     * タイマーに送信処理を登録するメソッド
     * <p>
     * 登録されている時間より前の時間であれば、登録を変更する
     * </p>
     * @param date 送信をスケジュールする時間
     */
    private synchronized void setTimerTask(Date date){
    	// Entry point for the main thread; send calls the unsynchronized variant directly because
    	// it already holds this monitor.
    	setTimerTaskNotSync(date);
    }

    /**
     * タイマーに送信処理を登録するメソッド
     * <p>
     * 登録されている時間より前の時間であれば、登録を変更する
     * </p>
     * @param date 送信をスケジュールする時間
     */
    private void setTimerTaskNotSync(Date date){
    	//登録されているスケジュールの時間が未設定または指定時間以降の場合
    	if(timerDate == null || !timerDate.before(date)){

    		//送信処理を設定する
    		TimerTask timerTask = new TimerTask() {
				// The task only delegates, so all of send's work runs on the Timer's own thread.
				@Override
				public void run() {
	            	//送信処理を実行する
					send();
				}
    		};
    		//登録された既存のスケジュールがある場合、既存スケジュールをキャンセルする
    		if(timer != null){
    			// Only a date no later than the pending one replaces the schedule: with a send
    			// pending at 10:00, a request for 09:00 or 10:00 cancels and reschedules, while
    			// one for 11:00 is ignored. When this runs from send, which is on that Timer's
    			// thread, cancel lets the current task finish.
    			timer.cancel();
    		}
    		//新たにスケジュールを登録する
    		timer = new Timer(true);
    		// A fresh daemon Timer is needed because a cancelled Timer takes no more tasks;
    		// timerDate records the pending time for the comparison above.
    		timerDate = date;
    		// A date already in the past, as new Date() is by now, makes the task run immediately.
    		timer.schedule(timerTask, timerDate);
    	}
    }

    /**
     * ランキングを登録するメソッド
     */
    private synchronized void send(){
    	Log.d(TAG, "send");
    	// Clearing timerDate marks that nothing is pending, so the reschedule at the end of this
    	// method is always accepted.
    	timerDate = null;
    	//現在ネットワークに接続されていない場合
    	if(!isConnected()){
        	//未接続状態にする
    		connected = false;
    	}else{
    		// Offline, connected goes false above and no timer is set, leaving the receiver to
    		// restart sending; online, the flag returns to true so later broadcasts are ignored.
    		connected = true;
    		//登録するランキングの数を取得する
    		int size = rankPlatDataManager.getRankingListSize();
    		//ランキング情報が登録されている場合
    		if(size >= 1){
    			// justFlag asks for an immediate rerun after the loop; errorFlag records that the
    			// network dropped mid-loop.
    			boolean justFlag = false;
    			boolean errorFlag = false;
    			// Indices are applied only after the loop, so positions stay stable while
    			// iterating; addRanking only appends, so entries queued meanwhile shift nothing.
    			List<Integer> updateList = new ArrayList<Integer>();
    			List<Integer> deleteList = new ArrayList<Integer>();
            	Calendar c = Calendar.getInstance();
            	c.setTime(new Date());
            	// expireDate is now minus seven days in milliseconds, the cutoff used for entries
            	// that have used up their immediate retries.
            	c.add(Calendar.DAY_OF_MONTH, -EXPIRE_DAY);
            	long expireDate = c.getTimeInMillis();
    			// The bound is the size read before the loop, so entries appended during it wait
    			// for the next cycle.
    			for(int i=0; i < size; i++){
    				//現在ネットワークに接続されていない場合
    				if(!isConnected()){
    					//エラーフラグを上げてループを抜ける
    					errorFlag = true;
    					break;
    				}
		            //ランキング情報を取得する
		            JSONObject ranking = rankPlatDataManager.getRanking(i);
	    			String appKey;
	    			String userKey;
	    			int sendCount = 0;
	    			long sendDate = 0;
					try {
						appKey = ranking.getString(SAVE_DATA.RANKING_LIST.APP_KEY);
		    			//アプリキーからユーザーキーを取得する
						userKey = rankPlatDataManager.getUserKey(appKey);
		    			// A missing user key for the app is created and stored before the upload,
		    			// so later entries of the same app reuse it; if creation fails, the
		    			// exception takes the same paths as a failed upload.
		    			sendCount = ranking.getInt(SAVE_DATA.RANKING_LIST.COUNT);
		    			sendDate = ranking.getLong(SAVE_DATA.RANKING_LIST.SEND_DATE);
		    			//ユーザーキーが未登録の場合
		    			if(userKey == null){
		    				//有効なユーザーキーを取得する
		                    userKey = RankPlatRequest.createUser(appKey);
		                    //ユーザーデータをデータベースに登録する
		                    rankPlatDataManager.addUserKey(appKey, userKey);
		    			}
		    			//ランキング情報を登録する
	    				RankPlatRequest.saveRankingData(appKey
	    											  , userKey
	    											  , ranking.getString(SAVE_DATA.RANKING_LIST.USER_NAME)
	    											  , ranking.getString(SAVE_DATA.RANKING_LIST.MODE)
	    											  , ranking.getString(SAVE_DATA.RANKING_LIST.CHARA_KEY)
	    											  , ranking.getString(SAVE_DATA.RANKING_LIST.SCORE)
	    											  , ranking.getLong(SAVE_DATA.RANKING_LIST.PLAY_DATE)
	    											  , ranking.getString(SAVE_DATA.RANKING_LIST.COMMENT));
	    				//ランキング情報削除リストに登録する
	    				deleteList.add(i);
					} catch (IOException e) {
						e.printStackTrace();
						// IOException sorts the entry by its send count: with COUNT 0, 1 or 2 it
						// is retried at once and updateRanking raises COUNT; from COUNT 3 it is
						// retried hourly until its SEND_DATE is over seven days old, then deleted.
						// Example: COUNT 5 and queued eight days ago means deleted on this
						// failure.
						if(sendCount < EXPIRE_COUNT){
							//即再送フラグを上げる
		        			justFlag = true;
		        			//更新対象のリストに追加する
		        			updateList.add(i);
						}else if(sendDate < expireDate){
							//ランキング情報削除リストに登録する
		    				deleteList.add(i);
						}else{
							//更新対象のリストに追加する
		        			updateList.add(i);
						}
					} catch (JSONException e) {
						// A JSON error or a RankPlatException drops the entry for good; only
						// IOException leads to a retry.
						e.printStackTrace();
						//ランキング情報削除リストに登録する
						deleteList.add(i);
					} catch (RankPlatException e) {
						e.printStackTrace();
						//ランキング情報削除リストに登録する
						deleteList.add(i);
					}
	    			//現在ネットワークに接続されていない場合
					if(!isConnected()){
	    				//エラーフラグを上げてループを抜ける
						errorFlag = true;
						break;
					}
    			}
    			//ランキング情報の更新・削除を行う
    			rankPlatDataManager.updateRanking(updateList, deleteList);
    			//エラーフラグが立っている場合
    			if(errorFlag){
            		// The lists gathered so far were still applied above; with no timer set here,
            		// sending resumes only through the connectivity receiver or a new start
            		// command.
            		connected = false;
    			//未処理の場合
    			}else if(rankPlatDataManager.getRankingListSize() == 0){
    				//サービスを終了する
    				this.stopSelf();
    			}else{
                	//次にタイマーを実行する時間を取得する
                	Date date;
                	//即再実行を行う場合
                	if(justFlag){
                		// At least one entry failed with retries left, so the next cycle starts
                		// now.
                		date = new Date();
                	//一定時間待つ場合
                	}else{
                    	// Otherwise the next cycle runs TIMER_SECOND, 3600 seconds, from now.
                    	c.setTime(new Date());
                    	c.add(Calendar.SECOND, TIMER_SECOND);
                    	date = c.getTime();
                	}
                	//次のタイマーを設定する
                	this.setTimerTaskNotSync(date);
    			}
    		//未処理の場合
    		}else{
    			//サービスを終了する
    			this.stopSelf();
	        }
    	}
    }

}
