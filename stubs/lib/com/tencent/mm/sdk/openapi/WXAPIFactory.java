// Stand-in for Tencent's WeChat library (com.tencent.mm.sdk), written for this project from the app's
// calls; not the maker's code. It behaves as on a device without WeChat: no request can be sent.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelmsg.SendAuth;

public class WXAPIFactory {

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				return true;
			}

			@Override
			public boolean sendReq(SendAuth.Req req) {
				// WeChat is not installed, so nothing takes the request
				return false;
			}
		};
	}
}
