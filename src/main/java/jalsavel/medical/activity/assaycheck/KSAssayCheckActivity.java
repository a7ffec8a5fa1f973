/*
 * Lists assay items. Because the layout is set before the base onCreate, initData can already find
 * the list view and hand it this activity and the intent data, which fill the list. The horizontal
 * scroll view in the layout is hidden once the base setup is done, and the title comes from the
 * data's title entry.
 */
package jalsavel.medical.activity.assaycheck;

import android.os.Bundle;
import android.view.View;
import android.widget.HorizontalScrollView;

import jalsavel.medical.R;
import jalsavel.medical.activity.KSBaseActivity;
import jalsavel.medical.comm.KSLog;
import jalsavel.medical.comm.KSStringUtil;
import jalsavel.medical.listview.assay.KSAssayCheckListView;

/**
 * 化验检测
 *
 *
 */
public class KSAssayCheckActivity extends KSBaseActivity {
	private String TAG = "化验检测--列表";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.assaycheck_listview);

		super.onCreate(savedInstanceState);
		HorizontalScrollView hsv = (HorizontalScrollView)this.findViewById(R.id.hSView);
		hsv.setVisibility(View.GONE);
	}

	@Override
	protected void initData() {
		super.initData();
		KSLog.print(TAG + "===data:" + data);
		doQuery();
	}

	private void doQuery() {
		KSAssayCheckListView listView = (KSAssayCheckListView) findViewById(R.id.listView);
		listView.initData(this, data);
	}
	
	@Override
	protected void initView() {
		super.initView();
		String title = KSStringUtil.getString(data.get("title"));
		setTitleValue(title);
	}
	

}
