/*
 * Keeps one string in a file in the app's internal storage, named by fileName and reached through
 * the given Context. save overwrites the file and read returns its whole contents, so both must
 * use the same fileName.
 */
package com.torvator.util;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/*
 * ファイル保存クラス
 */
public class SaveFileUtil implements SaveDataUtil {
	private Context context = null;
	private String fileName = null;

	/*
	 * コンストラクタ
	 */
	public SaveFileUtil(Context context, String fileName) {
		this.context = context;
		this.fileName = fileName;
	}
	private static final String TAG = "SaveFileUtil";


	/*
	 * ローカルファイルにデータを保存する
	 * @param saveData 保存するデータ
	 */
	@Override
	public boolean save(String saveData){
		boolean result = false;
		FileOutputStream outputStream = null;

		try {
			// 内部ストレージにファイルを書き込み
			outputStream = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			// getBytes uses the platform default charset, which matches the default-charset reader
			// in read. A null saveData throws NullPointerException, which these catch blocks do
			// not handle.
			outputStream.write(saveData.getBytes());
			// Set only after the write returns, so any IOException leaves false; a close failure
			// after a good write still returns true.
			result = true;
		} catch(FileNotFoundException e) {
			Log.e(TAG, "File not found.", e);
		} catch(IOException e) {
			Log.e(TAG, "Failed to write game data file.", e);
		} finally {
			if(outputStream != null){
				try {
					outputStream.close();
				} catch (IOException e) {
					Log.e(TAG, "Failed to close game data file.", e);
				}
			}
		}
		return result;
	}


	/*
	 * ローカルファイルからデータを取得する
	 * @return ローカルファイルから取得したデータ
	 */
	@Override
	public String read(){
		BufferedReader bufferedReader = null;
		String result = null;

		File saveFile = null;
		saveFile = context.getFileStreamPath(fileName);
		// A missing file gives null rather than an empty string, while an existing empty file
		// gives "".
		if(saveFile.exists() == false){
			return result;
		}

		try {
			// 内部ストレージに保存されたファイルからデータ取得
			FileInputStream inputStream = null;
			inputStream = context.openFileInput(fileName);
			bufferedReader = new BufferedReader(new InputStreamReader(inputStream));

			StringBuffer strBuffer = new StringBuffer();
			char[] buffer = new char[1024];
			int length;
			while((length = bufferedReader.read(buffer)) != -1) {
				strBuffer.append(buffer, 0, length);
			}
			result = strBuffer.toString();
		} catch(FileNotFoundException e) {
			Log.e(TAG, "File not found.", e);
		} catch (Exception e) {
			Log.e(TAG, "Failed to read game data.", e);
		} finally {
			try {
				if(bufferedReader != null){
					bufferedReader.close();
				}
			} catch (IOException e) {
				Log.e(TAG,"Failed to close game data file.", e);
			}
		}

		return result;
	}

}
