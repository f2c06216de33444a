package com.ralrovex.thumbup.util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

/**
 * A GET whose reply is parsed to a JSONObject. The reply's session cookie is put into that
 * object under "Cookie"; setSendCookie sends such a cookie back with the request.
 */
public class JSONSessionRequest extends JsonObjectRequest {

	private String mSendCookie;

	public JSONSessionRequest(String url, Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener) {
		super(url, listener, errorListener);
	}

	public void setSendCookie(String cookie) {
		mSendCookie = cookie;
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		Map<String, String> headers = new HashMap<String, String>(super.getHeaders());
		if (mSendCookie != null) {
			headers.put("Cookie", mSendCookie);
		}
		return headers;
	}

	@Override
	protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
		Response<JSONObject> parsed = super.parseNetworkResponse(response);
		String cookie = response.headers.get("Set-Cookie");
		if (parsed.isSuccess() && cookie != null) {
			try {
				// name=value, without the cookie's attributes
				parsed.result.put("Cookie", cookie.split(";")[0]);
			} catch (JSONException e) {
				return Response.error(new ParseError(e));
			}
		}
		return parsed;
	}
}
