/*
 * Shows a longer list of circles in a KSCircleMoreListView and reports edits back to the caller
 * when it closes. The list is looked up and loaded from initData. Both the navigation-bar close
 * button and the Back key go through doClose, which stops the list's auto-scroll and then either
 * returns the changed rows or just finishes.
 */
package jalsavel.medical.activity.mycircle;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jalsavel.medical.R;
import jalsavel.medical.activity.KSBaseActivity;
import jalsavel.medical.comm.KSLog;
import jalsavel.medical.comm.KSUIUtil;
import jalsavel.medical.listview.mycircle.KSCircleMoreListView;

/**
 * 我的圈子-显示更多
 */
public class KSCircleMoreActivity extends KSBaseActivity {

	private static final String TAG = "我的圈子显示更多activity";
	private KSCircleMoreListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.mycircle_more);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initData() {
		super.initData();
		doQuery();
	}

	/**
	 * 加载远程数据
	 */
	private void doQuery() {
		// listView is first assigned here, and doClose reads it, so this lookup has to run before
		// any close path.
		listView = (KSCircleMoreListView) findViewById(R.id.listView);
		listView.initData();
	}

	@Override
	protected void initView() {
		super.initView();
		try {
			// 设置标题
			setTitleValue(getString(R.string.title_morecircle));
		} catch (Exception e) {
			KSLog.printException(TAG, e);
		}
	}

	@Override
	public void clickHandler(View view) {
		int id = view.getId();
		switch (id) {
		case R.id.navigationbar_left:// 关闭
			doClose();
			break;
		default:
			super.clickHandler(view);
			break;
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// doClose finishes the activity, but super.onKeyUp still runs afterwards with the same
			// key event.
			doClose();
		}
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * 关闭当前窗口
	 */
	private void doClose() {
		listView.clearAutoScroll();
		boolean isChange = listView.isDataChange();
		// When the list reports changed data, the changed rows are wrapped under the key "data"
		// and returned with result code 500. Otherwise the activity finishes without a result map.
		if (isChange) {
			List<Map<String, Object>> results = listView.getChangeData();
			Map<String, Object> obj = new HashMap<String, Object>();
			obj.put("data", results);
			KSUIUtil.finishActivityForResult(this, obj, 500);
		} else {
			finish();
		}
	}
}
