/*
 * Contract for storing and reading back one string of save data.
 */
package com.torvator.util;

/*
 * SaveDataUtilのインターフェース
 */
public interface SaveDataUtil {
	public boolean save(String saveData);
	public String read();

}
