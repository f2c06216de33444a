// Stand-in for the xUtils library (com.lidroid.xutils), written for this project from the app's calls;
// not the maker's code.
package com.lidroid.xutils.http.client;

public class HttpRequest {

	public enum HttpMethod {
		GET, POST
	}
}
