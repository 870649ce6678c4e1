/*
 * Sends HTTP requests with Volley for the ad list and for click measurement, parses the replies
 * with Gson, and reports ad results to the AdResponseCallback given to the constructor. One
 * RequestQueue, held in a static field, is shared by every instance and created and started by the
 * first constructor. A reply that parses as an ad array is cached in SharedPreferences; on a
 * network error that cache is parsed and delivered instead, so ads can still be shown without a
 * connection.
 */
package jp.lorvavo.evredex.popad.com;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import jp.lorvavo.evredex.popad.model.AdBody;
import jp.lorvavo.evredex.popad.model.ClickMeasureResult;
import jp.lorvavo.evredex.popad.model.DeveloperInfo;
import jp.lorvavo.evredex.popad.model.ErrorMessage;

public class AdBase {
	public static RequestQueue reqQueue;
	public AdResponseCallback callback;
	public Context context;
	public String adJsonStr;
	public SharedPreferences pref;

	private AdBase() {
	}

	public AdBase(Context context, AdResponseCallback callback) {
	    this.callback = callback;
	    this.context = context;
	    // Same preference file as PopAd, which lets the cached JSON sit beside its counters and
	    // flags.
	    pref = context.getSharedPreferences(AdConstants.PREFERENCE_KEY, Context.MODE_PRIVATE);

	    // Created once; clearing Volley's cache at that point keeps older cached HTTP replies from
	    // being reused.
	    if(AdBase.reqQueue == null) {
	    	AdBase.reqQueue = Volley.newRequestQueue(context);
	    	AdBase.reqQueue.getCache().clear();
	    	AdBase.reqQueue.start();
	    }
	}

	/**
	 * The result is only logged and a network error is ignored, so a click is never retried.
	 */
	public void requestMeasureClick(AdBody body) {
	    String url = getClickMeasureUrl(body.id);

        StringRequest req = new StringRequest(
            url,
            new Response.Listener<String>() {

                @Override
                public void onResponse(String measureResultStr) {
                    ClickMeasureResult result;
                    try{
                        result = new Gson().fromJson(measureResultStr, ClickMeasureResult.class);
                            // Only the exact strings "true" and "false" are told apart; any other
                            // value logs unknown.
                            if("false".equals(result.result)) {
                                // クリック計測失敗
                                Log.d(AdConstants.LOG_TAG, "failed.");
                            } else if("true".equals(result.result)) {
                                Log.d(AdConstants.LOG_TAG, "finish.");
                                // クリック計測成功
                            } else {
                                // 未定義のエラーが戻ってきたらしい、、
                                Log.d(AdConstants.LOG_TAG, "unknown.");
                            }
                    } catch(JsonSyntaxException e){
                        //JsonLSyntaxException発生
                        Log.w(AdConstants.LOG_TAG, "json error.");
                    }
                }
            },
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // ResponseではなくErrorが返された場合
                    ;
                }
            }
        );
        AdBase.reqQueue.add(req);
	}

	private String getClickMeasureUrl(String id) {
	    StringBuilder sb = new StringBuilder("https://clkapi.popad.jp/");
        sb.append("?ad_id=").append(id);
        return sb.toString();
	}

	public void requestAd(DeveloperInfo dev) {
		String url = getRequestUrl(dev.getMediaId());

		StringRequest req = new StringRequest(
			url,
			new Response.Listener<String>() {
				@Override
				public void onResponse(String strJson) {
				    adJsonStr = strJson;
				    AdBody[] root;
				    try{
				        // A server error object is not an array, so it fails here and is parsed
				        // again as ErrorMessage.
				        root = getAdRoot(strJson);
				    } catch(JsonSyntaxException e){
                        try {
                            //エラーが返ってきているかも
                            ErrorMessage err = new Gson().fromJson(strJson, ErrorMessage.class);
                            callback.onReceiveError(PopAdError.SERVERERROR, err.error_code+" : "+err.error_message);
                        } catch(JsonSyntaxException e2) {
                            // Text that is neither an ad array nor an error object is reported as
                            // UNKNOWNERROR.
                            callback.onReceiveError(PopAdError.UNKNOWNERROR, "-8 : 不明なエラー");
                        }
                        return;
	                }
                    // Written only after a successful parse, so the error path never reads text
                    // that failed to parse here.
                    pref.edit().putString(AdConstants.AD_CACHE_KEY, strJson).commit();
                    callback.onReceiveResponse(root);
				}
			},
			new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
				    // ResponseではなくErrorが返された場合、キャッシュを使う
				    String json = pref.getString(AdConstants.AD_CACHE_KEY, null);
				    if(json != null) {
				        AdBody[] root;
	                    try{
	                        root = new Gson().fromJson(json, AdBody[].class);
	                    } catch(JsonSyntaxException e) {
	                        // A cache that no longer parses is reported as SERVERERROR with the
	                        // network error message.
	                        callback.onReceiveError(PopAdError.SERVERERROR, "-7 : " +error.getMessage());
	                        return;
	                    }
	                    callback.onReceiveResponse(root);
				    } else {
				        // With no cache the request fails with CONNECTIONERROR.
				        callback.onReceiveError(PopAdError.CONNECTIONERROR, "-7 : " +error.getMessage());
				    }
				}
			}
		);
		AdBase.reqQueue.add(req);
	}

	private String getRequestUrl(String mediaId) {
		StringBuilder sb = new StringBuilder("https://api.popad.jp/main");
		sb.append("?media_id=").append(mediaId);
		return sb.toString();
	}

    public AdBody[] getAdRoot(String json) {
    	AdBody[] root = new Gson().fromJson(json, AdBody[].class);
        return root;
    }

    /**
     * Codes appear as numeric prefixes in PopAd's log lines; UNKNOWNERROR uses -1.
     */
    public static enum PopAdError {
        SERVERERROR(1),
        PARAMETERERROR(2),
        CONNECTIONERROR(3),
        CLIENTERROR(4),
        UNKNOWNERROR(-1);

        private int errCd;

        private PopAdError(int cd) {
            this.errCd = cd;
        }

        public int getErrorCode() {
            return this.errCd;
        }

        public PopAdError getPopAdError() {
            return this;
        }
    }

}
