// Stand-in for Tencent's QQ sign-in library (com.tencent.tauth), written for this project from the app's
// calls; not the maker's code.
package com.tencent.tauth;

public interface IUiListener {

	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}
