/*
 * Encodes a string by XOR-ing each character with the app name repeated and writing each result as
 * four hex digits. decode reverses this four digits at a time.
 */
package jp.co.velsavex.VelsavexPoints;

/** *****************************************************************
 *
 * グッディアポイントの値をアプリ名をキーに暗号化・復号する.
 * 各文字をアプリ名の文字とXORし、4桁の16進数で表す.
 ***************************************************************** */
public class VelsavexPointsCrypto {

	public static String encode(String appName, String value) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < value.length(); i++) {
			sb.append(String.format("%04x", value.charAt(i) ^ appName.charAt(i % appName.length())));
		}
		return sb.toString();
	}

	public static String decode(String appName, String value) {
		StringBuilder sb = new StringBuilder();
		// Group k starts at i = 4k and uses key character k, the same index encode used. A
		// trailing group shorter than four digits is ignored.
		for (int i = 0; i + 4 <= value.length(); i += 4) {
			sb.append((char) (Integer.parseInt(value.substring(i, i + 4), 16) ^ appName.charAt(i / 4 % appName.length())));
		}
		return sb.toString();
	}
}
