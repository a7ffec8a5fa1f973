/*
 * Lists the doctors of the department held in data and shows the department name as the title.
 * Tapping the title opens the department picker for a result. A result code of 100 that carries a
 * data map replaces data, updates the title and asks the list to query again. The right navigation
 * image opens the question form with the current department data.
 */
package jalsavel.medical.activity.seekadvice;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import java.util.Map;

import jalsavel.medical.R;
import jalsavel.medical.activity.KSBaseActivity;
import jalsavel.medical.activity.KSSelectKeshiActivity;
import jalsavel.medical.comm.KSLog;
import jalsavel.medical.comm.KSStringUtil;
import jalsavel.medical.comm.KSUIUtil;
import jalsavel.medical.listview.seekadvice.KSDoctorListView;

/**
 * 问医生的activity<br>
 * 1、可以进入其他科室<br>
 * 2、可以进入普通的提问专家页面
 */
public class KSDoctorListActivity extends KSBaseActivity {

	private static final String TAG = "问医生activity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.seekadvice_doctor);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initData() {
		super.initData();
		doQuery(true);
	}

	private void doQuery(boolean isFirst) {
		// The first call sets the list up from data; later calls query again after the department
		// has changed.
		KSDoctorListView listView = (KSDoctorListView) findViewById(R.id.listView);
		if (isFirst) {
			listView.initData(data);
		}
		else {
			listView.doQuery(data);
		}
	}

	@Override
	protected void initView() {
		super.initView();
		try {
			findViewById(R.id.navigationbar_icon).setVisibility(View.VISIBLE);
			setTitleValue(KSStringUtil.getString(data.get("deptName")));
			((ImageView) findViewById(R.id.navigationbar_right_image)).setImageResource(R.drawable.navigation_edit);
		}
		catch (Exception e) {
			KSLog.printException(TAG, e);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (intent != null && resultCode == 100) {
			// A missing map leaves the current department, title and list unchanged.
			Map<String, Object> obj = (Map<String, Object>) intent.getSerializableExtra("data");
			if (obj != null) {
				this.data = obj;
				setTitleValue(KSStringUtil.getString(data.get("deptName")));
				doQuery(false);
			}
		}
	}

	@Override
	public void clickHandler(View view) {
		int viewId = view.getId();
		if (viewId == R.id.navigationbar_center) {//点击中间部分的标题
			KSLog.print(TAG + "===点击标题");
			KSUIUtil.openActivityForResult(this, null, KSSelectKeshiActivity.class);
		}
		else if (viewId == R.id.navigationbar_right_image) {//点击图片 提问
			KSLog.print(TAG + "===点击提问");
			KSUIUtil.openActivity(this, data, KSAskActivity.class, true);
		}
		else {
			super.clickHandler(view);
		}
	}
}
