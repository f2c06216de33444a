/*
 * downloadApp streams the url into the file at path on a new thread, creating parent folders
 * first, and posts progress to the main thread through a Handler, since the views may only be
 * touched there. Progress is posted only when the whole percentage changes, so posts follow
 * percentage steps rather than buffer reads. On any exception the error is logged and the dialog
 * dismissed; on success the dialog closes and an install view intent is started.
 */
package com.ralrovex.thumbup.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Downloads a new release off the main thread, shows the progress, then opens the file with
 * the package installer.
 */
public class DownloadHelper {

	public static void downloadApp(final Context context, final String url, final String path,
			final Dialog dialog, final ProgressBar bar, final TextView rateView) {
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				final File file = new File(path);
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					// -1 when the server sends no length; the percent then stays 0 throughout.
					int total = conn.getContentLength();
					file.getParentFile().mkdirs();
					InputStream in = conn.getInputStream();
					OutputStream out = new FileOutputStream(file);
					byte[] buffer = new byte[8192];
					long done = 0;
					int last = -1;
					int len;
					while ((len = in.read(buffer)) != -1) {
						out.write(buffer, 0, len);
						done += len;
						// done is a long, so done * 100 does not overflow on large files; e.g. 4
						// MB done of 8 MB gives 50.
						final int percent = total > 0 ? (int) (done * 100 / total) : 0;
						if (percent != last) {
							last = percent;
							handler.post(new Runnable() {
								@Override
								public void run() {
									bar.setProgress(percent);
									rateView.setText(percent + "%");
								}
							});
						}
					}
					out.close();
					in.close();
					conn.disconnect();
				} catch (Exception e) {
					e.printStackTrace();
					ErrorLogUtil.memoryErrorFile("download " + url + " failed: " + e);
					handler.post(new Runnable() {
						@Override
						public void run() {
							dialog.dismiss();
						}
					});
					return;
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						dialog.dismiss();
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setDataAndType(Uri.fromFile(file),
								"application/vnd.android.package-archive");
						// NEW_TASK lets the start succeed when context is not an Activity.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
					}
				});
			}
		}.start();
	}
}
