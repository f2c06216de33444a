// Stand-in for Tencent's QQ sign-in library (com.tencent.tauth), written for this project from the app's
// calls; not the maker's code. Sign-in asks another app by an intent and reads the answer's extras.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {

	public static final String ACTION_LOGIN = "com.tencent.qq.login";
	public static final int REQUEST_LOGIN = 11101;

	private static IUiListener loginListener;

	private final String appId;

	private Tencent(String appId) {
		this.appId = appId;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	public void login(Activity activity, String scope, IUiListener listener) {
		loginListener = listener;
		activity.startActivityForResult(new Intent(ACTION_LOGIN)
				.putExtra("app_id", appId).putExtra("scope", scope), REQUEST_LOGIN);
	}

	public static boolean onActivityResultData(int requestCode, int resultCode,
			Intent data, IUiListener listener) {
		if (requestCode != REQUEST_LOGIN) {
			return false;
		}
		IUiListener l = listener != null ? listener : loginListener;
		loginListener = null;
		if (resultCode == Activity.RESULT_OK && data != null
				&& data.hasExtra("openid") && data.hasExtra("access_token")
				&& data.hasExtra("expires_in")) {
			try {
				JSONObject values = new JSONObject();
				values.put("openid", data.getExtras().get("openid"));
				values.put("access_token", data.getExtras().get("access_token"));
				values.put("expires_in", data.getExtras().get("expires_in"));
				l.onComplete(values);
			} catch (JSONException e) {
				l.onError(new UiError(-1, e.getMessage(), null));
			}
		} else {
			l.onCancel();
		}
		return true;
	}

	/** The token is kept by QQ's server, which is not here. */
	public void setOpenId(String openId) {
	}

	public void setAccessToken(String accessToken, String expiresIn) {
	}

	public QQToken getQQToken() {
		return new QQToken();
	}
}
