/*
 * Lists the user's stored advice records and shows a delete-all button in the navigation bar. The
 * records live in KSLocalFile. Clearing them writes an empty list there and then reloads the list
 * view, so the view reads the emptied store.
 */
package jalsavel.medical.activity.personcenter;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jalsavel.medical.R;
import jalsavel.medical.activity.KSBaseActivity;
import jalsavel.medical.comm.KSLog;
import jalsavel.medical.customui.KSAlertDialog;
import jalsavel.medical.listview.personcenter.KSAdviceRecordListView;
import jalsavel.medical.local.KSLocalFile;

public class KSAdviceRecordActivity extends KSBaseActivity {
	
	private static final String TAG = "个人中心-咨询记录activity";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.pc_advicerecord);
	    super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void initView() {
		super.initView();
		try {
			setTitleValue(getString(R.string.title_advicerecord));
			Button rightButton = (Button) findViewById(R.id.navigationbar_right_button);
			rightButton.setText(getString(R.string.comm_deleteall));
			rightButton.setVisibility(View.VISIBLE);
			
			KSAdviceRecordListView listView = (KSAdviceRecordListView) findViewById(R.id.listView);
			listView.reloadData();
		} catch (Exception ex) {
			KSLog.printException(TAG, ex);
		}
	}
	
	@Override
	public void clickHandler(View view) {
		int id = view.getId();
		switch(id) {
			case R.id.navigationbar_right_button:
				try {
					List<Map<String, Object>> datas = KSLocalFile.getInstance().getHospitalRecords(this);
					// This break leaves the switch, so no dialog appears when there are no
					// records. If reading fails, the exception is swallowed and the dialog is
					// still shown.
					if(datas.size() == 0) break;
				} catch (Exception e) {}
				new KSAlertDialog(KSAdviceRecordActivity.this, getString(R.string.comm_alert), getString(R.string.alert_deleteall)) {
					@Override
					public void ok() {//点击确定
						try {
							// Saving an empty list replaces all records. The list view is looked
							// up again through the outer activity because this code runs inside
							// the dialog. Any failure is swallowed, and super.ok still runs.
							KSLocalFile.getInstance().saveHospitalRecords(KSAdviceRecordActivity.this, new ArrayList<Map<String, Object>>());
							KSAdviceRecordListView listView = (KSAdviceRecordListView) KSAdviceRecordActivity.this.findViewById(R.id.listView);
							listView.reloadData();
						} catch (Exception e) {}
						super.ok();
					}
				};
				break;
			default:
				super.clickHandler(view);
		}
	}

}
