/*
 * Base screen for the app's activities. onCreate locks portrait orientation, builds the shared
 * loading dialog and installs the crash handler. It then runs the initData and initView hooks in
 * that order, and only after that listens for the login and exit broadcasts. Subclasses call
 * setContentView before super.onCreate, because their hooks look up views that must already exist.
 * A login broadcast calls the loginSuccess hook, and an exit broadcast finishes the screen, so one
 * broadcast closes every open screen built on this class. The receiver is unregistered in
 * onDestroy.
 */
package jalsavel.medical.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.util.Map;

import jalsavel.medical.KSCrashHandler;
import jalsavel.medical.R;
import jalsavel.medical.comm.KSLog;
import jalsavel.medical.comm.KSUIUtil;
import jalsavel.medical.customui.KSProgressDialog;
import jalsavel.medical.customui.KSToast;

public class KSBaseActivity extends Activity {
	/**
	 * Holds the parameters the caller put under the intent extra "data". It is null when that
	 * extra is absent, and it is cleared again in finish.
	 */
	protected Map<String, Object> data;
	protected String title;
	protected KSProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // 强制为竖屏

		// 进度
		progressDialog = new KSProgressDialog(this, this.getResources().getString(R.string.process_loading));

		// 错误日志
		KSCrashHandler crashHandler = KSCrashHandler.getInstance();
		crashHandler.init(this);

		// initData runs first so that initView overrides can already read data, for example to set
		// the title.
		initData();
		initView();

		IntentFilter itFilter = new IntentFilter();
		itFilter.addAction("login");
		this.registerReceiver(broadcastReceiver, itFilter);

		itFilter = new IntentFilter();
		itFilter.addAction("exit");
		this.registerReceiver(broadcastReceiver, itFilter);
	}

	protected void initData() {
		// This is an unchecked cast, so the sender must put a Serializable map under this key.
		data = (Map<String, Object>) getIntent().getSerializableExtra("data");
	}

	@SuppressLint("NewApi")
	protected void initView(){
		try{
			// 在有actionbar的手机上隐藏之
			if (KSUIUtil.SDK >= 11) {
				getActionBar().hide();
			}
		}
		catch(Exception ex){
		}
	}

	protected void setTitleValue(String title) {
		TextView tagTitle = (TextView) findViewById(R.id.navigationbar_title);
		tagTitle.setText(title);
	}

	public void clickHandler(View v) {
		int tagId = v.getId();

		switch (tagId) {
		case R.id.navigationbar_left: {// 返回
			finish();
			break;
		}
		}
	}

	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
        	String action = intent.getAction();
        	if(ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
        		if(KSUIUtil.isNetworkConnected(context)){
        			KSLog.print("base网络监测===可用");
        		}
        		else{
        			KSLog.print("base网络监测===不可用");
        		}
        	}
        	else if ("login".equals(action)) {// 登录成功
        		loginSuccess();
        	}
        	else if ("exit".equals(action)) {// 退出程序
        		finish();
        	}
        }
    };

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 取消广播
		unregisterReceiver(broadcastReceiver);
	}

	protected void loginSuccess() {
	}

	/**
	 * When offline it returns true and has already shown the no-network toast, so callers only
	 * need to return early.
	 */
	protected boolean notNetwork() {
		boolean ret = false;
		if (!KSUIUtil.isNetworkConnected(this)) {
			ret = true;
			KSToast.showNoNetworkMessage(this);
		}
		return ret;
	}

	@Override
	public void finish() {
		// 释放资源
		title = null;
		data = null;
		// The dialog is closed, not released: an answer that arrives after the user left still dismisses it.
		progressDialog.dismiss();
		super.finish();
	}
}
