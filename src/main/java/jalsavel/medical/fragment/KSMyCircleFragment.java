package jalsavel.medical.fragment;

import android.os.Bundle;

import java.util.List;
import java.util.Map;

import jalsavel.medical.R;
import jalsavel.medical.listview.KSMyCircleListView;

/**
 * Shows the my-circle screen, whose list is filled from outside through refreshList.
 */
public class KSMyCircleFragment extends KSBaseFragment{
	public KSMyCircleFragment() {
		super();
		resId = R.layout.main_mycircle;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
	}
	
	/**
	 * Left empty; the screen needs no setup of its own.
	 */
	private void initView() {}
	
	/**
	 * Call only after the fragment's view exists, since the list is found through getView(); the
	 * new rows replace the list's data through reloadData.
	 */
	public void refreshList(List<Map<String, Object>> list){
		KSMyCircleListView listView = (KSMyCircleListView) getView().findViewById(R.id.listView);
		listView.reloadData(list);
	}
}
