/*
 * Static helpers that perform one HTTP GET or form-encoded POST with Apache HttpClient and return
 * the whole response body as bytes, an InputStream, a String or a Bitmap. Every variant funnels
 * into the four-argument getHttpByteArray, which resolves charset, timeout and proxy settings from
 * a Properties object or the defaults from getPropertis, appends query parameters through getUri,
 * runs the request on a new client and reads the body into memory. A status other than 200 becomes
 * a FileNotFoundException, so callers handle HTTP errors and network errors through the same
 * IOException. No state is kept between calls; each request builds and shuts down its own
 * connection manager.
 */
package com.torvator.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Properties;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * Declared abstract with only static members, so it is used without instances.
 */
public abstract class HttpGetContent {

	/**
	 * ログ用のタグ
	 */
	public static final String TAG = "HttpGetContent";

	/**
	 * GETパラメータの文字コード（アクセスパラメータがない場合は無視される）
	 */
	public static final String HTTP_GET_CHARSET = "UTF-8";

	/**
	 * POSTパラメータの文字コード（アクセスパラメータがない場合は無視される）
	 */
	public static final String HTTP_POST_CHARSET = "UTF-8";

	/**
	 * サーバーから帰ってきたデータを文字列として取得する時の文字コード
	 */
	public static final String HTTP_CONTENT_CHARSET = "UTF-8";

	/**
	 * 接続時のタイムアウト数（ms）
	 */
	public static final String HTTP_CONNECTION_TIMEOUT = "5000";

	/**
	 * ヘッダーを読み込むときのタイムアウト数（ms）
	 */
	public static final String HTTP_SOCKET_TIMEOUT = "3000";

	/**
	 * Propertisを生成する
	 * @return 生成したPropertis　
	 */
	public static Properties getPropertis(){
		// Values are stored as strings, the form a caller's own Properties must also use, because
		// getHttpByteArray reads them with getProperty and parses the timeouts with
		// Integer.parseInt.
		Properties properties = new Properties();
		properties.setProperty("get.charset", HTTP_GET_CHARSET);
		properties.setProperty("post.charset", HTTP_POST_CHARSET);
		properties.setProperty("content.charset", HTTP_CONTENT_CHARSET);
		properties.setProperty("http.connection.timeout", HTTP_CONNECTION_TIMEOUT);
		properties.setProperty("http.socket.timeout", HTTP_SOCKET_TIMEOUT);
		// The JVM proxy settings are copied only when non-empty; getHttpByteArray uses a proxy
		// only when both host and port are present, so a host without a port means a direct
		// connection.
		String proxyHost = System.getProperty("http.proxyHost");
		if(proxyHost != null && !proxyHost.equals("")){
			properties.put("http.proxy.host", proxyHost);
		}
		String proxyPort = System.getProperty("http.proxyPort");
		if(proxyPort != null && !proxyPort.equals("")){
			properties.put("http.proxy.port", proxyPort);
		}
		return properties;
	}

	/**
	 * URLにGETパラメータを付加するメソッド
	 * @param url URL文字列
	 * @param getParams HTTPのGETパラメータ
	 * @param charset HTTPのGETパラメータに使用する文字コード（NULLの場合HTTP_GET_CHARSET）
	 * @return GETパラメータが付加されたURL文字列
	 */
	public static String getUri(String url, List<NameValuePair> getParams, String charset){
    	// A null or empty list leaves the URL unchanged. Otherwise the pairs are form-encoded in
    	// the given charset, or UTF-8 when it is null, and joined with '?' or, if the URL already
    	// holds a query, '&': a=1 and b="x y" become ?a=1&b=x+y after a bare path and &a=1&b=x+y
    	// after one ending in ?id=7.
    	if(getParams != null && getParams.size() >= 1){
    		String getCharset = HTTP_GET_CHARSET;
    		if(charset != null){
        		getCharset = charset;
    		}
    		String getStr = URLEncodedUtils.format(getParams, getCharset);
    		if(url.contains("?")){
    			url = String.format("%s&%s", url, getStr);
    		}else{
    			url = String.format("%s?%s", url, getStr);
    		}
    	}
    	return url;
	}
	
	/**
	 * 送信するHttpリクエストのオブジェクトを取得し、送信するデータをbyte[]で取得するメソッド
	 * @param url 送信対象となるURL
	 * @param getParams HTTPのGETパラメータ
	 * @param postParams HTTPのPOSTパラメータ
	 * @return 取得したデータ
	 * @throws IOException ネットワークエラーまたはファイルが存在しない場合に送出される
	 */
    public static byte[] getHttpByteArray(String url, List<NameValuePair> getParams, List<NameValuePair> postParams) throws IOException{
    	// Null properties make the full variant use getPropertis.
    	return getHttpByteArray(url, getParams, postParams, null);
    }

    /**
     * 送信するHttpリクエストのオブジェクトを取得し、送信するデータをbyte[]で取得するメソッド
     * @param url 送信対象となるURL
     * @param getParams HTTPのGETパラメータ
     * @param postParams HTTPのPOSTパラメータ
     * @param properties 送信時に利用するパラメータ
     * @return 取得したデータ
     * @throws IOException ネットワークエラーまたはファイルが存在しない場合に送出される
     */
    public static byte[] getHttpByteArray(String url, List<NameValuePair> getParams, List<NameValuePair> postParams, Properties properties) throws IOException{

    	// Declared outside the try so finally can shut down its connection manager; it stays null,
    	// and is skipped there, if the client was never built.
    	DefaultHttpClient objHttp = null;

		//接続時のタイムアウト数を設定
		Integer httpConnectionTimeout = Integer.parseInt(HTTP_CONNECTION_TIMEOUT);
		//ヘッダーを読み込むときのタイムアウト数を設定
		Integer httpSocketTimeout = Integer.parseInt(HTTP_SOCKET_TIMEOUT);

		//GETパラメータの文字コード
		String getCharset = HTTP_GET_CHARSET;
		//POSTパラメータの文字コード
		String postCharset = HTTP_POST_CHARSET;
		//サーバーから帰ってきたデータを文字列として取得する時の文字コード
		String contentCharset = HTTP_CONTENT_CHARSET;

		// Each setting starts from its class constant and is overridden by a matching key in
		// properties; because getPropertis supplies every key, the constants matter only for a
		// caller's Properties that lacks one.
		HttpParams httpParams = new BasicHttpParams();
		HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);

		//プロパティ対象が未設定の場合はデフォルトのプロパティを作成する
		if(properties == null){
			// A caller's Properties is used as given and not merged with the defaults, so it picks
			// up the JVM proxy only if it carries the proxy keys itself.
			properties = getPropertis();
		}
		if(properties.getProperty("content.charset") != null){
			contentCharset = properties.getProperty("content.charset");
		}
		// The charset only goes into the protocol params; the body is returned as raw bytes and
		// only getHttpString decodes it.
		HttpProtocolParams.setContentCharset(httpParams, contentCharset);

		//パラメータに接続時のタイムアウト数が設定されている場合
		if(properties.getProperty("http.connection.timeout") != null){
			//接続時のタイムアウト数を設定する
			httpConnectionTimeout = Integer.parseInt(properties.getProperty("http.connection.timeout"));
		}

		//パラメータにヘッダーを読み込むときのタイムアウト数が設定されている場合
		if(properties.getProperty("http.socket.timeout") != null){
			//ヘッダーを読み込むときのタイムアウト数を設定
			httpSocketTimeout = Integer.parseInt(properties.getProperty("http.socket.timeout"));
		}

		//パラメータにGETパラメータに使用する文字コードが設定されている場合
		if(properties.getProperty("get.charset") != null){
			//GETパラメータの文字コードを設定する
			getCharset = properties.getProperty("get.charset");
		}

		//パラメータにPOSTパラメータに使用する文字コードが設定されている場合
		if(properties.getProperty("post.charset") != null){
			//POSTパラメータの文字コードを設定する
			postCharset = properties.getProperty("post.charset");
		}

		//プロキシサーバーが設定されている場合
		if(properties.getProperty("http.proxy.host") != null && properties.getProperty("http.proxy.port") != null){
			// A non-numeric port makes Integer.parseInt throw NumberFormatException, which is not
			// an IOException; the same holds for the two timeout values.
			String host = properties.getProperty("http.proxy.host");
			Integer port = Integer.parseInt(properties.getProperty("http.proxy.port"));
			HttpHost objHost = new HttpHost(host, port);
			// HttpClient reads this key as its default proxy route, so every request of this
			// client goes through the proxy.
			httpParams.setParameter("http.route.default-proxy", objHost);
		}

		//UrlEncodedUtilsを利用してGETパラメータのURLを作成する
		String getUrl = getUri(url, getParams, getCharset);

		Log.d(TAG, String.format("URL:%s", getUrl));

		//接続時のタイムアウトを設定する
		HttpConnectionParams.setConnectionTimeout(httpParams, httpConnectionTimeout);
		//ヘッダーを読み込む時のタイムアウト数を設定する
		HttpConnectionParams.setSoTimeout(httpParams, httpSocketTimeout);

		//送信するリクエストのオブジェクト
        HttpUriRequest objHttpRequest = null;
    	//POSTパラメータが設定されている場合
    	if(postParams != null){
    		//POSTリクエスト用のEntityをを作成する
    		HttpPost objPost = new HttpPost(getUrl);
    		// Any non-null postParams, even an empty list, makes the request a POST with a
    		// form-encoded body; only null yields a GET.
    		objPost.setEntity(new UrlEncodedFormEntity(postParams, postCharset));
    		objHttpRequest = objPost;
    	//通常の場合
    	}else{
    		//GETリクエスト用のEntityをを作成する
    		objHttpRequest = new HttpGet(getUrl);
    	}

    	//スキーム操作のためのオブジェクトを生成
		SchemeRegistry schemeRegistry = new SchemeRegistry();

		//httpでのリクエストが来た場合の処理を追加
		schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		//httpsでのリクエストが来た場合の処理を追加
		schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

		//変数の初期化
		InputStream in = null;
		ByteArrayOutputStream out = null;

    	// Only the http and https schemes are registered, with default ports 80 and 443. The
    	// pooling manager is private to this call and is shut down in finally, so no connection
    	// outlives the method.
    	try
    	{
    		//HttpClientオブジェクトを生成するにあたり、接続をプールできるThreadSafeClientConnManagerを生成することを明示する。
    		objHttp = new DefaultHttpClient(new ThreadSafeClientConnManager(httpParams, schemeRegistry), httpParams);

			//リクエストを実行する
			HttpResponse objResponse = objHttp.execute(objHttpRequest);

			StatusLine statusLine = objResponse.getStatusLine();
			// Any status other than 200, including other 2xx codes, throws FileNotFoundException
			// whose message carries the status, the URL and, for a POST, the parameter list.
			if (statusLine.getStatusCode() != 200)
			{
				//エラーの場合、例外を送出する
				String message = String.format("ファイルの取得に失敗しました。HTTPステータス:%d%sURI:%s", statusLine.getStatusCode(), System.getProperty("line.separator"), getUrl);
				if(postParams != null){
					message += String.format("%sPOST:%s", System.getProperty("line.separator"), postParams.toString());
				}
				throw new FileNotFoundException(message);
			}

			//コンテントを取得する
			in = objResponse.getEntity().getContent();
			// The body is copied in 1024-byte chunks until read returns -1, so the whole response
			// is held in memory before returning; an empty body gives a zero-length array.
			out = new ByteArrayOutputStream();
			
			byte[] buffer = new byte[1024];
			int bytecount = 0;
			while(true)
			{
				bytecount = in.read(buffer);
				if(bytecount == -1)
				{
					break;
				}
				out.write(buffer, 0, bytecount);
			}
			
			return out.toByteArray();
			
		} catch (IOException e) {
			// The error is logged and rethrown unchanged, so a FileNotFoundException from a bad
			// status reaches the caller as is.
			Log.e(TAG, String.format("%s:%s", e.getClass().getName(), e.getMessage()));
			throw e;
		} finally {
			// Cleanup failures are only logged, so they never replace the returned data or the
			// exception already on its way out.
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
	    		if(objHttp != null)
	    		{
					// Shutting down the manager closes the connections it pooled for this request.
					objHttp.getConnectionManager().shutdown();
	    		}
			} catch (Exception ex) {
				Log.e(TAG, String.format("%s:%s", ex.getClass().getName(), ex.getMessage()));
			}
		}
    }

	/**
	 * 送信するHttpリクエストのオブジェクトを取得し、送信するデータをInputStreamで取得するメソッド
	 * @param url 送信対象となるURL
	 * @param getParams HTTPのGETパラメータ
	 * @param postParams HTTPのPOSTパラメータ
	 * @return 取得したデータのInputStream
	 * @throws IOException ネットワークエラーまたはファイルが存在しない場合に送出される
	 */
    public static InputStream getHttpInputStream(String url, List<NameValuePair> getParams, List<NameValuePair> postParams) throws IOException{
    	return getHttpInputStream(url, getParams, postParams, null);
    }

    /**
     * 送信するHttpリクエストのオブジェクトを取得し、送信するデータをInputStreamで取得するメソッド
     * @param url 送信対象となるURL
     * @param getParams HTTPのGETパラメータ
     * @param postParams HTTPのPOSTパラメータ
     * @param properties 送信時に利用するパラメータ
     * @return 取得したデータのInputStream
     * @throws IOException ネットワークエラーまたはファイルが存在しない場合に送出される
     */
    public static InputStream getHttpInputStream(String url, List<NameValuePair> getParams, List<NameValuePair> postParams, Properties properties) throws IOException{
    	// The body is fully downloaded first and wrapped in memory, so the returned stream holds
    	// no network connection.
    	byte[] data = getHttpByteArray(url, getParams, postParams, properties);
    	return new ByteArrayInputStream(data);
    }

    /**
	 * 送信するHttpリクエストのオブジェクトを取得し、送信するデータをStringで取得するメソッド
	 * @param url 送信対象となるURL
	 * @param getParams HTTPのGETパラメータ
	 * @param postParams HTTPのPOSTパラメータ
	 * @return 取得した文字列
	 * @throws IOException ネットワークエラーまたはファイルが存在しない場合に送出される
	 */
	public static String getHttpString(String url, List<NameValuePair> getParams, List<NameValuePair> postParams) throws IOException{
		return getHttpString(url, getParams, postParams, null);
	}

    /**
     * 送信するHttpリクエストのオブジェクトを取得し、送信するデータをStringで取得するメソッド
     * @param url 送信対象となるURL
     * @param getParams HTTPのGETパラメータ
     * @param postParams HTTPのPOSTパラメータ
     * @param properties 送信時に利用するパラメータ
     * @return 取得した文字列
     * @throws IOException ネットワークエラーまたはファイルが存在しない場合に送出される
     */
	public static String getHttpString(String url, List<NameValuePair> getParams, List<NameValuePair> postParams, Properties properties) throws IOException{
		byte[] data = getHttpByteArray(url, getParams, postParams, properties);
		String content;
		// Decodes with the caller's content.charset when given, else UTF-8, which with null
		// properties matches what getPropertis set for the request; an unknown charset name throws
		// UnsupportedEncodingException, an IOException.
		if(properties != null && properties.getProperty("content.charset") != null){
			content = new String(data, properties.getProperty("content.charset"));
		}else{
			content = new String(data, HTTP_CONTENT_CHARSET);
		}
		return content;
	}

    /**
	 * 送信するHttpリクエストのオブジェクトを取得し、送信するデータをBitmapとして取得するメソッド
	 * @param url 送信対象となるURL
	 * @param getParams HTTPのGETパラメータ
	 * @param postParams HTTPのPOSTパラメータ
	 * @return 取得したBitmap
	 * @throws IOException ネットワークエラーまたはファイルが存在しない場合に送出される
	 */
	public static Bitmap getHttpBitmap(String url, List<NameValuePair> getParams, List<NameValuePair> postParams) throws IOException{
		return getHttpBitmap(url, getParams, postParams, null);
	}

    /**
     * 送信するHttpリクエストのオブジェクトを取得し、送信するデータをBitmapとして取得するメソッド
     * @param url 送信対象となるURL
     * @param getParams HTTPのGETパラメータ
     * @param postParams HTTPのPOSTパラメータ
     * @param properties 送信時に利用するパラメータ
     * @return 取得したBitmap
     * @throws IOException ネットワークエラーまたはファイルが存在しない場合に送出される
     */
	public static Bitmap getHttpBitmap(String url, List<NameValuePair> getParams, List<NameValuePair> postParams, Properties properties) throws IOException{
		byte[] data = getHttpByteArray(url, getParams, postParams, properties);
		// decodeByteArray returns null when the bytes are not a decodable image, so a null Bitmap
		// can follow even a 200 reply.
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}

}
