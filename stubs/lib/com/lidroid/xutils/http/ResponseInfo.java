// Stand-in for the xUtils library (com.lidroid.xutils), written for this project from the app's calls;
// not the maker's code.
package com.lidroid.xutils.http;

public class ResponseInfo<T> {

	public final T result;
	public final int statusCode;

	public ResponseInfo(T result, int statusCode) {
		this.result = result;
		this.statusCode = statusCode;
	}
}
