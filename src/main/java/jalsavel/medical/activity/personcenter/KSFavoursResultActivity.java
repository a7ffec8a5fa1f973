/*
 * Shows one favourites result list. Both the list and the title are driven by the inherited data
 * map. initData hands the whole map to the list view once, and initView takes the title from its
 * "title" key. Unlike the favourites screen, nothing is reloaded on resume.
 */
package jalsavel.medical.activity.personcenter;

import android.os.Bundle;

import jalsavel.medical.R;
import jalsavel.medical.activity.KSBaseActivity;
import jalsavel.medical.comm.KSLog;
import jalsavel.medical.comm.KSStringUtil;
import jalsavel.medical.listview.personcenter.KSFavoursResultListView;

/**
 * @ClassName: KSFavoursResultActivity
 * @Description: 个人中心-我的收藏结果
 */

public class KSFavoursResultActivity extends KSBaseActivity {

	private static final String TAG = "个人中心-我的收藏结果activity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.pc_favours_result);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initData() {
		super.initData();
		doQuery();
	}

	private void doQuery() {
		KSFavoursResultListView listView = (KSFavoursResultListView) findViewById(R.id.listView);
		// The entire data map is passed on, so whatever keys the list view needs must already be
		// in it.
		listView.initData(data);
	}

	@Override
	protected void initView() {
		super.initView();
		try {
			//标题
			setTitleValue(KSStringUtil.getString(data.get("title")));
		} catch (Exception e) {
			KSLog.printException(TAG, e);
		}
	}
}
