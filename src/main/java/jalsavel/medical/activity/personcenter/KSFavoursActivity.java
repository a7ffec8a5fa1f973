/*
 * Shows the user's favourites list under a fixed title. The list view is reloaded in onResume, so
 * the list is fetched again on first display and every time the user returns to this screen.
 */
package jalsavel.medical.activity.personcenter;

import android.os.Bundle;

import jalsavel.medical.R;
import jalsavel.medical.activity.KSBaseActivity;
import jalsavel.medical.comm.KSLog;
import jalsavel.medical.listview.personcenter.KSFavoursListView;

/**
 * @ClassName: KSFavoursActivity
 * @Description: 个人中心-我的收藏
 */

public class KSFavoursActivity extends KSBaseActivity {

	private static final String TAG = "个人中心-我的收藏activity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.pc_favours);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume, not only at creation, lets changes made on screens opened
		// from this list show when the user comes back.
		KSFavoursListView listView = (KSFavoursListView) findViewById(R.id.listView);
		listView.reloadData();
	}

	@Override
	protected void initView() {
		super.initView();
		try {
			//标题
			setTitleValue(getString(R.string.title_myfavour));
		} catch (Exception e) {
			KSLog.printException(TAG, e);
		}
	}
}
