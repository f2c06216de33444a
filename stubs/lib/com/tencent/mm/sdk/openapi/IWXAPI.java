// Stand-in for Tencent's WeChat library (com.tencent.mm.sdk), written for this project from the app's
// calls; not the maker's code.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelmsg.SendAuth;

public interface IWXAPI {

	boolean registerApp(String appId);

	boolean sendReq(SendAuth.Req req);
}
