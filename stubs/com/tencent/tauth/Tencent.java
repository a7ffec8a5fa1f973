package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import standin.StandinSettings;

/**
 * Stand-in for Tencent's QQ SDK Tencent: signs a user in with QQ. The stand-in has no QQ to ask: login signs
 * in at once, later on the main thread, with the identity that the run gives (qq.openid / qq.nickname /
 * qq.figureurl of standin.properties, or those that a test gives through setUser) and answers onComplete with
 * the fields openid, nickname and figureurl_qq_1; with no identity the user cancels (onCancel).
 */
public class Tencent {

	private static String[] qqUser;

	private String appId;
	private Context context;

	private Tencent(String appId, Context context) {
		this.appId = appId;
		this.context = context;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId, context);
	}

	/** The QQ identity to sign in with, in place of the settings; a null openid goes back to them. */
	public static void setUser(String openid, String nickname, String figureurl) {
		qqUser = openid == null ? null : new String[] { openid, nickname, figureurl };
	}

	public int login(Activity activity, String scope, final IUiListener listener) {
		String[] user = qqUser;
		if (user == null) {
			user = new String[] { StandinSettings.get("qq.openid"), StandinSettings.get("qq.nickname"),
					StandinSettings.get("qq.figureurl") };
		}
		JSONObject response = null;
		if (user[0].length() > 0) {
			try {
				// The real SDK's login answer carries openid and access_token, while nickname and
				// figureurl_qq_1 come only from a separate user-info request; this stub puts all
				// three in the login answer and gives no token.
				response = new JSONObject();
				response.put("openid", user[0]);
				response.put("nickname", user[1]);
				response.put("figureurl_qq_1", user[2]);
			} catch (JSONException e) {
				response = null;
			}
		}
		final JSONObject answer = response;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (answer != null) {
					listener.onComplete(answer);
				} else {
					listener.onCancel();
				}
			}
		});
		return 0;
	}
}
