/*
 * Loads assets/HouseAd.json into a JSONObject once, in the constructor, and answers the house ad
 * flag and strings from it. A read or parse failure is only logged and leaves the empty object, so
 * checkFlg returns false and the getters return empty strings.
 */
package jp.co.velsavex.Advertising.Providers;

import android.app.Activity;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the house ad settings of assets/HouseAd.json: {"flg", "scheme", "title", "url"}.
 * An unreadable file means no house ad (flg false).
 */
public class HouseAdHelperJsonChecker {
    private static final String TAG = "HouseAdHelperJsonChecker";
    private static final String FILE_NAME = "HouseAd.json";

    private JSONObject json = new JSONObject();

    public HouseAdHelperJsonChecker(Activity activity) {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(activity.getAssets().open(FILE_NAME), "UTF-8"));
            StringBuilder sb = new StringBuilder();
            String line;
            // Lines are joined without their terminators, which parses the same because JSON needs
            // no whitespace between tokens.
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            reader.close();
            json = new JSONObject(sb.toString());
        } catch (IOException e) {
            Log.e(TAG, "Failed to read " + FILE_NAME, e);
        } catch (JSONException e) {
            Log.e(TAG, "Failed to parse " + FILE_NAME, e);
        }
    }

    public boolean checkFlg() {
        // A missing key or a value other than a boolean or the string "true"/"false" gives false.
        return json.optBoolean("flg", false);
    }

    public String getScheme() {
        return json.optString("scheme");
    }

    public String getTitle() {
        return json.optString("title");
    }

    public String getUrl() {
        return json.optString("url");
    }
}
