// Stand-in for the xUtils library (com.lidroid.xutils), written for this project from the app's calls;
// not the maker's code.
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

	public HttpException(String message, Throwable cause) {
		super(message, cause);
	}
}
