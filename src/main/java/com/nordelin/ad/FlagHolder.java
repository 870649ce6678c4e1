/*
 * Holds one private static boolean, initially true, with no accessors.
 */
package com.nordelin.ad;

public final class FlagHolder {
	private static boolean enabled = true;

}
