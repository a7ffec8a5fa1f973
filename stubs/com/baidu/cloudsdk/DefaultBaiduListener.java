package com.baidu.cloudsdk;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the Baidu social SDK's DefaultBaiduListener: an IBaiduListener that ignores every outcome, for
 * callers to override only the ones they want.
 */
public class DefaultBaiduListener implements IBaiduListener {

	public void onComplete() {
	}

	public void onComplete(JSONObject response) {
	}

	public void onComplete(JSONArray response) {
	}

	public void onError(BaiduException e) {
	}

	public void onCancel() {
	}
}
