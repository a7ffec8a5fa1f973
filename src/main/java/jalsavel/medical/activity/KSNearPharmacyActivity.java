/*
 * Map screen for nearby places. The layout is set before the base onCreate so that the title view
 * exists when initView runs. The intent data is logged, and its name entry becomes the title.
 */
package jalsavel.medical.activity;

import android.os.Bundle;

import jalsavel.medical.R;
import jalsavel.medical.comm.KSLog;
import jalsavel.medical.comm.KSStringUtil;

/**
 * 附近医院
 *
 *
 */
public class KSNearPharmacyActivity extends KSBaseActivity {
	private String TAG = "附近医院 地图";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.nearpharmacy_map);

		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initData() {
		super.initData();
		KSLog.print(TAG + "===data:" + data);
		doQuery();
	}

	private void doQuery() {
	}

	@Override
	protected void initView() {
		super.initView();
		String title = KSStringUtil.getString(data.get("name"));
		setTitleValue(title);
	}
}
