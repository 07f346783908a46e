/*
 * Wraps the default SharedPreferences in overloads, so the type of the default or value at the
 * call site picks getString, getBoolean, getInt or getFloat. A key must be read with the type it
 * was written with; reading it as another type throws ClassCastException.
 */
package com.ixlefen.smiley.locker.util;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Typed access to the app's default SharedPreferences.
 */
public class Utils {

	/**
	 * def comes back when the key is absent, and it may be null.
	 */
	public static String getPref(final Context context, final String key, final String def) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(key, def);
	}

	public static boolean getPref(final Context context, final String key, final boolean def) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, def);
	}

	public static int getPref(final Context context, final String key, final int def) {
		return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, def);
	}

	public static float getPref(final Context context, final String key, final float def) {
		return PreferenceManager.getDefaultSharedPreferences(context).getFloat(key, def);
	}

	public static void setPref(final Context context, final String key, final String value) {
		// apply updates memory at once and writes to disk later, so a getPref right after sees the
		// new value.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply();
	}

	public static void setPref(final Context context, final String key, final boolean value) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).apply();
	}

	public static void setPref(final Context context, final String key, final int value) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(key, value).apply();
	}

	public static void setPref(final Context context, final String key, final float value) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putFloat(key, value).apply();
	}
}
