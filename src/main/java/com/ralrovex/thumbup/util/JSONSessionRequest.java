package com.ralrovex.thumbup.util;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

/**
 * A GET whose reply is parsed to a JSONObject. The reply's session cookie is put into that
 * object under "Cookie"; setSendCookie sends such a cookie back with the request.
 */
public class JSONSessionRequest extends Request<JSONObject> {

	private final Response.Listener<JSONObject> mListener;
	private String mSendCookie;

	public JSONSessionRequest(String url, Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener) {
		super(Method.GET, url, errorListener);
		mListener = listener;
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
		try {
			String json = new String(response.data,
					HttpHeaderParser.parseCharset(response.headers, "utf-8"));
			JSONObject object = new JSONObject(json);
			String cookie = response.headers.get("Set-Cookie");
			if (cookie != null) {
				// name=value, without the cookie's attributes
				object.put("Cookie", cookie.split(";")[0]);
			}
			return Response.success(object, HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			return Response.error(new ParseError(e));
		} catch (JSONException e) {
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(JSONObject response) {
		mListener.onResponse(response);
	}
}
