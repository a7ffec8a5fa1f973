/*
 * Shows a drug list screen: the inherited data map is handed to KSDrugListView to load, and its
 * typeName entry becomes the screen title.
 */
package jalsavel.medical.activity.drugstore;

import android.os.Bundle;

import jalsavel.medical.R;
import jalsavel.medical.activity.KSBaseActivity;
import jalsavel.medical.comm.KSLog;
import jalsavel.medical.comm.KSStringUtil;
import jalsavel.medical.listview.drugstore.KSDrugListView;

public class KSDrugActivity extends KSBaseActivity {

	private String TAG = "药品--列表";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so any view lookup made during the base class's
		// setup finds this layout's views.
		this.setContentView(R.layout.main_drug);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initData() {
		super.initData();
		KSLog.print(TAG + "===data:" + data);
		this.doQuery();
	}

	private void doQuery(){
		KSDrugListView listView=(KSDrugListView)findViewById(R.id.listView);
		listView.initData(data);
	}
	
	@Override
	protected void initView() {
		super.initView();
		String title=KSStringUtil.getString(data.get("typeName"));
		setTitleValue(title);
	}
	
}
