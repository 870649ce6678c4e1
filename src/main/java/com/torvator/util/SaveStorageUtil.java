/*
 * Keeps one string in a file on external storage, at dirPath below the storage root, under the
 * name fileName. Both save and read first check isStorageAvailable and give up when storage is not
 * mounted, save with false and read with null. save creates the directory when needed and
 * overwrites the file; read returns the file's whole contents or null.
 */
package com.torvator.util;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/*
 * ストレージ保存クラス
 */
public class SaveStorageUtil implements SaveDataUtil {
	private String dirPath = null;
	private String fileName = null;

	/*
	 * コンストラクタ
	 */
	public SaveStorageUtil(String dirPath, String fileName) {
		this.dirPath = dirPath;
		this.fileName = fileName;
	}
	private static final String TAG = "SaveStorageUtil";


	/**
	 * ストレージ内のディレクトリを取得する
	 * @return ストレージ内のディレクトリ
	 */
	private File getStorageDir(){
		File dir = null;

		// dirPath is resolved against the external storage root, so a path such as "game/save"
		// yields a subdirectory two levels down.
		dir = new File(Environment.getExternalStorageDirectory(), dirPath);
		return dir;
	}


	/*
	 * 外部ストレージが有効か確認する
	 * @return true 外部ストレージが有効
	 * @return false 外部ストレージが無効
	 */
	public boolean isStorageAvailable(){

		// Only MEDIA_MOUNTED counts; a read-only mount returns false, so read refuses then as
		// well.
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			// 外部ストレージが有効
			return true;
		}else{
			// 外部ストレージは無効
			return false;
		}
	}

	/*
	 * ローカルファイルにデータを保存する
	 * @param saveData 保存するデータ
	 */
	@Override
	public boolean save(String saveData){
		boolean result = false;

		if(isStorageAvailable() == false){
			return false;
		}else{
			File dir = null;
			dir = getStorageDir();

			if(dir.exists() == false){
				// The result of mkdirs is not checked; if the directory still does not exist,
				// opening the stream fails with FileNotFoundException and save returns false.
				dir.mkdirs();
			}
			File saveFile = null;
			saveFile = new File(dir, fileName);

			FileOutputStream outputStream = null;
			try {
				// 外部ストレージにファイルを書き込み
				outputStream = new FileOutputStream(saveFile);
				// This uses the default charset, matching the reader in read. A null saveData
				// throws NullPointerException, which is not caught.
				outputStream.write(saveData.getBytes());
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
		}

		return result;
	}


	/**
	 * ローカルファイルからデータを取得する
	 * @return ローカルファイルから取得したデータ
	 */
	@Override
	public String read(){
		BufferedReader bufferedReader = null;
		String result = null;

		if(isStorageAvailable() == false){
			return result;
		}else{
			File saveFile = null;
			saveFile = new File(getStorageDir(), fileName);
			// A missing file gives null, the same as unavailable storage, while an empty file
			// yields "".
			if(saveFile.exists() == false){
				return result;
			}

			try {
				// 外部ストレージに保存されたファイルからデータ取得
				FileInputStream inputStream = null;
				inputStream = new FileInputStream(saveFile);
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
				// Other failures also leave result null, because it is assigned only after the
				// read loop ends.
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
		}

		return result;
	}

}
