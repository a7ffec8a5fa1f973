package com.baidu.cloudsdk.social.share.handler;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the Baidu social SDK's WeixinShareActivity: the activity that WeChat calls back with the result
 * of a share. It hands the calling intent to handleIntent and closes. The stand-in shares nothing to WeChat,
 * so there is never a result to take: handleIntent answers false.
 */
public class WeixinShareActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handleIntent();
		finish();
	}

	protected boolean handleIntent() {
		return false;
	}
}
