package com.baidu.cloudsdk;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the Baidu social SDK's IBaiduListener: hears how a share, sign-in or REST call ended.
 */
public interface IBaiduListener {

	void onComplete();

	void onComplete(JSONObject response);

	void onComplete(JSONArray response);

	void onError(BaiduException e);

	void onCancel();
}
