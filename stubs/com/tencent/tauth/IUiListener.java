package com.tencent.tauth;

import org.json.JSONObject;

/**
 * Stand-in for Tencent's QQ SDK IUiListener: hears how a QQ sign-in ended.
 */
public interface IUiListener {

	void onComplete(JSONObject response);

	void onError(UiError e);

	void onCancel();
}
