/*
 * Shows health-tip search results. The inherited data map, such as the query, queryName and typeId
 * entries KShealthTipQueryActivity sends, goes straight to KSHealthTipListView, and queryName
 * becomes the title.
 */
package jalsavel.medical.activity.healthtip;

import android.os.Bundle;

import jalsavel.medical.R;
import jalsavel.medical.activity.KSBaseActivity;
import jalsavel.medical.comm.KSLog;
import jalsavel.medical.comm.KSStringUtil;
import jalsavel.medical.listview.KSHealthTipListView;

public class KSHealthTipQueryResult extends KSBaseActivity {

	private String TAG = "健康贴士查询--结果";


	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.setContentView(R.layout.healthtip_query_result);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initData() {
		super.initData();
		KSLog.print(TAG + "===data:" + data);
		this.doQuery();
	}

	private void doQuery() {
		KSHealthTipListView tipListView = (KSHealthTipListView) findViewById(R.id.query_listView);
		tipListView.initData(data);
	}
	
	@Override
	protected void initView() {
		super.initView();
		// Failures here are only logged, leaving the title as it was.
		try {
			String title = KSStringUtil.getString(data.get("queryName"));
			setTitleValue(title);
		} catch (Exception e) {
			KSLog.printException(TAG, e);
		}
	}
}
