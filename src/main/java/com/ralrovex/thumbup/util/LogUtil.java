package com.ralrovex.thumbup.util;

import android.util.Log;

/**
 * Debug log of the app under one tag.
 */
public class LogUtil {

	private static final String TAG = "thumbup";

	public static void logD(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}
}
