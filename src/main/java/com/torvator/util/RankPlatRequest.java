/*
 * Calls a remote ranking service over HTTP and builds links to its ranking pages. createUser and
 * saveRankingData each put their arguments and the current time into a JSON object, turn it into a
 * single "params" form field with encode, and post it through HttpGetContent with the settings
 * from getPropertis. Each then reads the reply's resultSet and throws RankPlatException when its
 * statusCode is not 200. getRankingPageUrl makes no request and only joins path parts onto
 * BASE_URL.
 */
package com.torvator.util;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * RankPlat request class
 */

public class RankPlatRequest {
	public static final String API_BASE_URL = "https://api.rank-plat.com/v1";
	public static final String BASE_URL = "https://rank-plat.com";

	public static final String HTTP_GET_CHARSET = "UTF-8";
	public static final String HTTP_POST_CHARSET = "UTF-8";
	public static final String HTTP_CONTENT_CHARSET = "UTF-8";
	/**
	 * The timeouts are kept as strings because getPropertis stores them as Properties values.
	 */
	public static final String HTTP_CONNECTION_TIMEOUT = "10000";
	public static final String HTTP_SOCKET_TIMEOUT = "5000";

	private static final String DELIMITER = "_";
	private static final String DUMMY_STRING = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";

	/**
	 * Takes the Properties that HttpGetContent.getPropertis returns and sets the charset and
	 * timeout keys on them; every request calls this again.
	 */
	private static Properties getPropertis() {
		Properties properties = HttpGetContent.getPropertis();
		properties.setProperty("get.charset", HTTP_GET_CHARSET);
		properties.setProperty("post.charset", HTTP_POST_CHARSET);
		properties.setProperty("http.connection.timeout", HTTP_CONNECTION_TIMEOUT);
		properties.setProperty("http.socket.timeout", HTTP_SOCKET_TIMEOUT);
		return properties;
	}

	/**
	 * Writes each UTF-8 byte of the JSON text as its signed decimal value, then the delimiter, one
	 * to three random characters from DUMMY_STRING, and the delimiter again. For example "{" gives
	 * "123_", some filler such as "Qa", then "_". Bytes of multibyte characters are above 127 and
	 * come out negative, such as "-29". Only the numbers carry the data, so the output differs on
	 * each call even for the same JSON.
	 */
	private static String encode(JSONObject json) throws UnsupportedEncodingException {
		byte[] bytes = json.toString().getBytes(HTTP_CONTENT_CHARSET);
		Random rnd = new Random();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < bytes.length; i++) {
			sb.append(bytes[i]).append(DELIMITER);
			// nextInt(3) gives 0 to 2, so the filler is 1 to 3 characters long and never empty.
			int jLen = rnd.nextInt(3) + 1;
			for (int j = 0; j < jLen; j++) {
				sb.append(DUMMY_STRING.charAt(rnd.nextInt(DUMMY_STRING.length())));
			}
			sb.append(DELIMITER);
		}
		return sb.toString();
	}

	/*
	 * ユーザ生成API呼び出し
	 * @param appKey アプリキー
	 * @return ユーザキー
	 */
	public static String createUser(String appKey)
	throws IOException, JSONException, RankPlatException {
		String url = String.format("%s/CreateUser/call.json", API_BASE_URL);
		// The current time in milliseconds since the epoch, sent as a decimal string under "date"
		// in every request.
		Long date = (new Date()).getTime();

		// JSONに設定
		JSONObject jsonRequest = new JSONObject();
		// A null appKey is left out of the JSON rather than sent as null.
		if (appKey != null) {
			jsonRequest.put("appKey", appKey);
		}
		jsonRequest.put("date", date.toString());

		// リクエストパラメータに設定
		List<NameValuePair> postParam = new ArrayList<NameValuePair>();
		postParam.add(new BasicNameValuePair("params", encode(jsonRequest)));

		// HTTPリクエスト
		String jsonString = HttpGetContent.getHttpString(url, null, postParam, getPropertis());
		JSONObject httpJson = new JSONObject(jsonString);

		// A reply without resultSet or statusCode throws JSONException here instead of
		// RankPlatException.
		int statusCode = httpJson.getJSONObject("resultSet").getInt("statusCode");
		if (statusCode != 200) {
			String message = "";
			// When errors is empty, the exception carries an empty message; otherwise only the
			// first error's message is used.
			if (httpJson.getJSONObject("resultSet").getJSONArray("errors").length() > 0) {
				message = httpJson.getJSONObject("resultSet").getJSONArray("errors").getJSONObject(0).getString("message");
			}
			throw new RankPlatException(message);
		}

		// On status 200 the new key is read from resultSet.result.userKey; a missing field throws
		// JSONException.
		return httpJson.getJSONObject("resultSet").getJSONObject("result").getString("userKey");
	}


	/*
	 * ランキングデータ保存API呼び出し
	 * @param appKey アプリキー
	 * @param userKey ユーザキー
	 * @param userName ユーザ表示名
	 * @param mode モード
	 * @param charaKey キャラクターキー
	 * @param score スコア
	 * @param playDate プレイ日時
	 * @param comment プレイコメント
	 */
	public static void saveRankingData(String appKey, String userKey, String userName, String mode,
			String charaKey, String score, Long playDate, String comment) throws IOException, JSONException, RankPlatException {
		String url = String.format("%s/SaveRankingData/call.json", API_BASE_URL);
		Long date = (new Date()).getTime();

		// JSONに設定
		JSONObject jsonRequest = new JSONObject();
		if (appKey != null) {
			jsonRequest.put("appKey", appKey);
		}
		if (userKey != null) {
			jsonRequest.put("userKey", userKey);
		}
		// These text fields are sent only when non-null and non-empty, whereas appKey, userKey and
		// comment are sent even when empty, as long as they are not null.
		if (userName != null && !"".equals(userName)) {
			jsonRequest.put("userName", userName);
		}
		if (mode != null && !"".equals(mode)) {
			jsonRequest.put("mode", mode);
		}
		if (charaKey != null && !"".equals(charaKey)) {
			jsonRequest.put("charaKey", charaKey);
		}
		if (score != null && !"".equals(score)) {
			jsonRequest.put("score", score);
		}
		if (playDate != null) {
			// playDate goes out as its decimal string, the same way as date.
			jsonRequest.put("playDate", playDate.toString());
		}
		if (comment != null) {
			jsonRequest.put("comment", comment);
		}
		jsonRequest.put("date", date.toString());

		// リクエストパラメータに設定
		List<NameValuePair> postParam = new ArrayList<NameValuePair>();
		postParam.add(new BasicNameValuePair("params", encode(jsonRequest)));

		// HTTPリクエスト
		String jsonString = HttpGetContent.getHttpString(url, null, postParam, getPropertis());
		JSONObject httpJson = new JSONObject(jsonString);
		// Same status check as createUser, but on success nothing from the result is read.
		int statusCode = httpJson.getJSONObject("resultSet").getInt("statusCode");
		if (statusCode != 200) {
			String message = "";
			if (httpJson.getJSONObject("resultSet").getJSONArray("errors").length() > 0) {
				message = httpJson.getJSONObject("resultSet").getJSONArray("errors").getJSONObject(0).getString("message");
			}
			throw new RankPlatException(message);
		}
	}

	/*
	 * ランキングページ表示URL取得
	 * @param appKey アプリキー
	 * @param mode モード
	 * @param userKey ユーザキー
	 */
	public static String getRankingPageUrl(String appKey, String mode, String userKey) {
		String url = BASE_URL;

		if (userKey != null && !"".equals(userKey)) {
			url = String.format("%s/%s", url, userKey);
		}
		url = String.format("%s/ranking", url);
		
		if (appKey != null && !"".equals(appKey)) {
			url = String.format("%s/%s", url, appKey);
			if (mode != null && !"".equals(mode)) {
				url = String.format("%s/%s", url, mode);
			}
		}
		// URLエンコードして返す
		return HttpGetContent.getUri(url, null, HTTP_GET_CHARSET);
	}

}
