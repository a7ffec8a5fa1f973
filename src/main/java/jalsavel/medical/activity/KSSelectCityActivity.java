/*
 * Shows the city selection layout with a fixed title. The layout is set before the base onCreate
 * so that setTitleValue can find the title view.
 */
package jalsavel.medical.activity;

import android.os.Bundle;

import jalsavel.medical.R;

public class KSSelectCityActivity extends KSBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.select_city);

		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initView() {
		super.initView();
		
		// 标题
		setTitleValue(getString(R.string.comm_selectcity));
	}
}
