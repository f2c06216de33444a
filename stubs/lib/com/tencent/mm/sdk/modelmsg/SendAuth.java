// Stand-in for Tencent's WeChat library (com.tencent.mm.sdk), written for this project from the app's
// calls; not the maker's code.
package com.tencent.mm.sdk.modelmsg;

public class SendAuth {

	public static class Req {
		public String scope;
		public String state;
	}
}
