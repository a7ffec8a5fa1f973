/*
 * Shows the question-record list for the parameters in the inherited data map and titles the
 * screen from its askMode value.
 */
package jalsavel.medical.activity.personcenter;

import android.os.Bundle;

import jalsavel.medical.R;
import jalsavel.medical.activity.KSBaseActivity;
import jalsavel.medical.comm.KSLog;
import jalsavel.medical.comm.KSStringUtil;
import jalsavel.medical.listview.personcenter.KSAskRecordListView;

public class KSAskRecordActivity extends KSBaseActivity {
	
	private static final String TAG = "个人中心-提问记录activity";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.pc_askrecord);
	    super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void initData() {
		super.initData();
		doQuery();
	}
	
	private void doQuery() {
		KSAskRecordListView listView = (KSAskRecordListView) findViewById(R.id.listView);
		listView.initData(data);
	}
	
	@Override
	protected void initView() {
		super.initView();
		try {
			int askMode = KSStringUtil.getInt(data.get("askMode"));
			// askMode 1 uses the advice-record title and 2 the ask-record title; any other value
			// leaves the title unchanged. A null data map throws here, and the exception is
			// logged.
			if(askMode == 1) {
				setTitleValue(getString(R.string.title_advicerecord));
			} else if(askMode == 2) {
				setTitleValue(getString(R.string.title_askrecord));
			}
		} catch (Exception ex) {
			KSLog.printException(TAG, ex);
		}
	}

}
