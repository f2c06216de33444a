// Stand-in for Tencent's QQ sign-in library (com.tencent.connect), written for this project from the app's
// calls; not the maker's code.
package com.tencent.connect.auth;

public class QQToken {

	public final String appId;
	public final String openId;
	public final String accessToken;
	public final String expiresIn;

	public QQToken(String appId, String openId, String accessToken, String expiresIn) {
		this.appId = appId;
		this.openId = openId;
		this.accessToken = accessToken;
		this.expiresIn = expiresIn;
	}
}
