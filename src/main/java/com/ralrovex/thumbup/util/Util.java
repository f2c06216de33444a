/*
 * Keeps small settings in the app-private "thumbup" preferences file, opening it afresh from the
 * given Context on each call, and checks phone numbers against a fixed pattern.
 */
package com.ralrovex.thumbup.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Settings kept in SharedPreferences, and the phone number check.
 */
public class Util {

	private static final String PREFS = "thumbup";

	private static SharedPreferences prefs(Context ctx) {
		return ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public static void putBoolean(String key, boolean value, Context ctx) {
		// commit writes before it returns, so a read made right after, as the tests do, already
		// sees the value.
		prefs(ctx).edit().putBoolean(key, value).commit();
	}

	public static boolean getBoolean(String key, Context ctx) {
		return prefs(ctx).getBoolean(key, false);
	}

	public static void putString(String key, String value, Context ctx) {
		prefs(ctx).edit().putString(key, value).commit();
	}

	public static String getString(String key, Context ctx) {
		// A key that was never stored reads as "", not null.
		return prefs(ctx).getString(key, "");
	}

	/** An 11-digit mainland mobile number starting with 1. */
	public static boolean isPhone(String phone) {
		// matches needs the whole string to fit the pattern, so "13800000001" passes and the
		// ten-digit "1380000000" fails. A null phone throws.
		return phone.matches("1\\d{10}");
	}
}
