package com.baidu.cloudsdk.social.oauth;

import android.app.Activity;
import android.os.Bundle;

import com.baidu.cloudsdk.IBaiduListener;
import com.baidu.cloudsdk.social.core.MediaType;
import com.baidu.cloudsdk.social.core.SessionManager;

import org.json.JSONException;
import org.json.JSONObject;

import standin.StandinSettings;

/**
 * Stand-in for the Baidu social SDK's SocialOAuthActivity: the sign-in page of a social network, started with
 * the extras "client_id" and "media_type" (a MediaType name), that tells the listener set beforehand how the
 * sign-in ended. The stand-in has no page: the user signs in at once with the identity that the run gives,
 * for Sina Weibo weibo.uid / weibo.name / weibo.tinyurl / weibo.city of standin.properties, or those that a
 * test gives through setUser. On success it keeps the session (the user's info, which
 * SocialRestAPIImpl.getUserInfo answers) and calls onComplete; with no identity the user cancels (onCancel).
 * Either way the activity closes.
 */
public class SocialOAuthActivity extends Activity {

	private static IBaiduListener listener;
	private static String[] weiboUser;

	public static void setListener(IBaiduListener l) {
		listener = l;
	}

	/** The Sina Weibo identity to sign in with, in place of the settings; a null uid goes back to them. */
	public static void setUser(String uid, String name, String tinyurl, String city) {
		weiboUser = uid == null ? null : new String[] { uid, name, tinyurl, city };
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String mediaType = getIntent().getStringExtra("media_type");
		JSONObject userInfo = null;
		try {
			userInfo = userInfo(mediaType);
		} catch (JSONException e) {
		}
		finish();
		if (userInfo == null) {
			listener.onCancel();
		} else {
			SessionManager.getInstance(this).save(mediaType, userInfo);
			listener.onComplete(userInfo);
		}
	}

	private JSONObject userInfo(String mediaType) throws JSONException {
		if (!MediaType.SINAWEIBO.toString().equals(mediaType)) {
			return null;
		}
		String[] user = weiboUser;
		if (user == null) {
			user = new String[] { StandinSettings.get("weibo.uid"), StandinSettings.get("weibo.name"),
					StandinSettings.get("weibo.tinyurl"), StandinSettings.get("weibo.city") };
		}
		if (user[0].length() == 0) {
			return null;
		}
		JSONObject userInfo = new JSONObject();
		userInfo.put("media_type", mediaType);
		userInfo.put("media_uid", user[0]);
		userInfo.put("username", user[1]);
		userInfo.put("tinyurl", user[2]);
		userInfo.put("city", user[3]);
		return userInfo;
	}
}
