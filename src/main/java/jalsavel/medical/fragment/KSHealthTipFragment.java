package jalsavel.medical.fragment;

import android.os.Bundle;

import jalsavel.medical.R;
import jalsavel.medical.listview.KSHealthTipListView;

/**
 * @ClassName: KSHealthTipFragment
 * @Description: 健康贴士
 */
public class KSHealthTipFragment extends KSBaseFragment {

	public KSHealthTipFragment() {
		super();
		resId = R.layout.main_healthtip;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
	}

	private void initView() {
		// The tip list does not load itself; without a query or type it shows all tips.
		KSHealthTipListView listView = (KSHealthTipListView) getView().findViewById(R.id.listView);
		listView.initData(null);
	}
}
