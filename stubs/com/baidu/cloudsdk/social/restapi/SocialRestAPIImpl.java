package com.baidu.cloudsdk.social.restapi;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.baidu.cloudsdk.BaiduException;
import com.baidu.cloudsdk.IBaiduListener;
import com.baidu.cloudsdk.social.core.SessionManager;

import org.json.JSONObject;

/**
 * Stand-in for the Baidu social SDK's SocialRestAPIImpl: calls on a social network for the signed-in user.
 * getUserInfo answers, later on the main thread, the user's info kept by the sign-in (SocialOAuthActivity)
 * for that network, with the fields media_type, media_uid, username, tinyurl and city; with no one signed in
 * there, or with the device offline (the call goes over the network), it answers onError.
 */
public class SocialRestAPIImpl {

	private Context context;

	public SocialRestAPIImpl(Context context) {
		this.context = context;
	}

	public void getUserInfo(final String mediaType, final IBaiduListener listener) {
		final JSONObject userInfo = SessionManager.getInstance(context).get(mediaType);
		NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		final boolean online = network != null && network.isConnected();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (!online) {
					listener.onError(new BaiduException("no network"));
				} else if (userInfo != null) {
					listener.onComplete(userInfo);
				} else {
					listener.onError(new BaiduException("not signed in: " + mediaType));
				}
			}
		});
	}
}
