package com.ixlefen.smiley.locker.util;

/**
 * Helpers for the lock screen's pattern pages.
 */
public class UnlockUtils {

	/**
	 * Joins the pattern's node numbers, e.g. {0, 3, 6} gives "036".
	 */
	public static String passwordToPinString(final int[] password) {
		StringBuilder sb = new StringBuilder();
		for (int i : password) {
			sb.append(i);
		}
		return sb.toString();
	}

	public static boolean isDebugMode() {
		return false;
	}
}
