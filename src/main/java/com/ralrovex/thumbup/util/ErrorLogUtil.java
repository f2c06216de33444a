/*
 * Appends a line of time stamp and message to error.log in a ThumbupForMe folder on external
 * storage, creating the folder when absent; any failure is only printed, so callers never see an
 * exception.
 */
package com.ralrovex.thumbup.util;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import android.os.Environment;

/**
 * Appends error messages with a time stamp to the app's error log file.
 */
public class ErrorLogUtil {

	public static void memoryErrorFile(String msg) {
		try {
			File file = new File(Environment.getExternalStorageDirectory(), "ThumbupForMe/error.log");
			file.getParentFile().mkdirs();
			FileWriter writer = new FileWriter(file, true);
			writer.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
					.format(new Date()) + " " + msg + "\n");
			writer.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
