// Stand-in for the xUtils library (com.lidroid.xutils), written for this project from the app's calls;
// not the maker's code.
package com.lidroid.xutils.http;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class RequestParams {

	private final StringBuilder form = new StringBuilder();

	public void addBodyParameter(String name, String value) {
		if (form.length() > 0) {
			form.append('&');
		}
		form.append(URLEncoder.encode(name, StandardCharsets.UTF_8)).append('=')
				.append(URLEncoder.encode(value == null ? "" : value, StandardCharsets.UTF_8));
	}

	/** The parameters form-urlencoded (UTF-8). */
	public String encode() {
		return form.toString();
	}
}
