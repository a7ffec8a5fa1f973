package com.baidu.cloudsdk.social.share;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.baidu.cloudsdk.IBaiduListener;

/**
 * Stand-in for the Baidu social SDK's SocialShare: the share panel. The stand-in has no networks to share to:
 * show() displays nothing and tells the listener, later on the main thread, that the share completed.
 */
public class SocialShare {

	public enum UIWidgetStyle {
		DEFAULT
	}

	private Context context;
	private String clientId;

	private SocialShare(Context context, String clientId) {
		this.context = context;
		this.clientId = clientId;
	}

	public static SocialShare getInstance(Context context, String clientId) {
		return new SocialShare(context, clientId);
	}

	public void show(View parent, ShareContent content, UIWidgetStyle style, final IBaiduListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onComplete();
			}
		});
	}
}
