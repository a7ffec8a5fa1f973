/*
 * Shows a splash screen and, after 2 seconds, opens either the new-feature screen or the main
 * screen, then finishes itself. A preference keyed by the version name decides which one. Delayed
 * messages are dropped if the activity is destroyed first.
 */
package jalsavel.medical;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import jalsavel.medical.activity.KSBaseActivity;
import jalsavel.medical.comm.KSSharedPrefers;
import jalsavel.medical.comm.KSUIUtil;
import jalsavel.medical.viewpager.KSNewFeatureActivity;

public class KSIndexActivity extends KSBaseActivity {
	/**
	 * Message 1 opens KSNewFeatureActivity and message 2 opens KSMainActivity; any message
	 * finishes the splash.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			int what = msg.what;
			
			if (what == 1) {//跳欢迎界面
				KSUIUtil.openActivity(KSIndexActivity.this, null, KSNewFeatureActivity.class);
			} else if (what == 2) {//跳主页
				KSUIUtil.openActivity(KSIndexActivity.this, null, KSMainActivity.class);
			}
			
			finish();
			
			return false;
		}
	});
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		KSUIUtil.hideStatusBar(this);
		setContentView(R.layout.index);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void initView() {
		super.initView();

		// No preference under the version name means this version has not run before, so the
		// new-feature screen is shown; otherwise the main screen opens.
		if (!KSSharedPrefers.contains(this, getString(R.string.app_versionName))) {
			mHandler.sendEmptyMessageDelayed(1, 2000);
		} else {
			mHandler.sendEmptyMessageDelayed(2, 2000);
		}
	}

	@Override
	protected void onDestroy() {
		// A splash left before its delay opens no other screen.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
