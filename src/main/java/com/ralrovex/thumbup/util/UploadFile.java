/*
 * defaultUploadMethod writes one multipart/form-data body by hand: an id field from
 * Constants.userid, then the given bytes as a JPEG file part named fieldName, then the closing
 * boundary. It then reads the whole reply, logs it and returns true only if the JSON state field
 * equals success. A reply that is not JSON is written to the error log and gives false; network
 * errors escape as IOException.
 */
package com.ralrovex.thumbup.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts a picture with the user's id as multipart/form-data.
 */
public class UploadFile {

	private final String url;

	public UploadFile(String url) {
		this.url = url;
	}

	/**
	 * Sends the picture under fieldName and the user id as field "id"; true when the server
	 * answers state "success".
	 */
	public boolean defaultUploadMethod(byte[] data, String fieldName) throws IOException {
		// A time-based boundary; it must not occur inside the picture bytes, or the server would
		// end the part early.
		String boundary = "----thumbup" + System.currentTimeMillis();
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		OutputStream out = conn.getOutputStream();
		out.write(("--" + boundary + "\r\n"
				+ "Content-Disposition: form-data; name=\"id\"\r\n\r\n"
				+ Constants.userid + "\r\n"
				+ "--" + boundary + "\r\n"
				+ "Content-Disposition: form-data; name=\"" + fieldName + "\"; filename=\"avatar.jpg\"\r\n"
				+ "Content-Type: image/jpeg\r\n\r\n").getBytes("UTF-8"));
		out.write(data);
		// The leading CRLF ends the file part, and the trailing two dashes mark the last boundary.
		out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
		out.close();

		// getInputStream throws IOException on an HTTP error status, so such replies never reach
		// the JSON check.
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream reply = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while ((len = in.read(buffer)) != -1) {
			reply.write(buffer, 0, len);
		}
		in.close();
		conn.disconnect();
		String body = reply.toString("UTF-8");
		LogUtil.logD("upload reply " + body);
		try {
			return "success".equals(new JSONObject(body).optString("state"));
		} catch (JSONException e) {
			ErrorLogUtil.memoryErrorFile(body);
			return false;
		}
	}
}
