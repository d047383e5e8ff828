/*
 * Reads and writes int and long settings in one private preferences file; getters go through
 * getAll so either stored width is accepted.
 */
package com.garlatia.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** The app's settings file. Numbers are read back whatever width they were stored with. */
public class SharedPrefsUtil {
	public static final String NAME = "settings";

	/**
	 * Package-private so other utils can put several keys in one edit and one apply.
	 */
	static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public static int getValue(Context context, String key, int def) {
		Object v = prefs(context).getAll().get(key);
		// A stored Long 5 reads as 5; a missing key or a non-number gives def; a long beyond int
		// range keeps only its low 32 bits.
		return v instanceof Number ? ((Number) v).intValue() : def;
	}

	public static long getLongValue(Context context, String key, long def) {
		Object v = prefs(context).getAll().get(key);
		return v instanceof Number ? ((Number) v).longValue() : def;
	}

	public static void putValue(Context context, String key, int value) {
		prefs(context).edit().putInt(key, value).apply();
	}

	public static void putValue(Context context, String key, long value) {
		prefs(context).edit().putLong(key, value).apply();
	}
}
