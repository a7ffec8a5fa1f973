package jalsavel.medical.fragment;

import android.os.Bundle;
import android.view.View;

import jalsavel.medical.KSControlCenter;
import jalsavel.medical.KSMainActivity;
import jalsavel.medical.R;

/**
 * @ClassName: KSLeftFragment
 * @Description: 左侧菜单，切换主界面内容
 */
public class KSLeftFragment extends KSBaseFragment implements View.OnClickListener {

	/**菜单项**/
	private static final int[] MENU_IDS = { R.id.seekadvice, R.id.mycircle, R.id.seektest, R.id.healthtip,
			R.id.seekbaike, R.id.drugstore, R.id.assaycheck, R.id.nearhospital, R.id.nearpharmacy };

	public KSLeftFragment() {
		super();
		resId = R.layout.main_left;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
	}

	private void initView() {
		for (int id : MENU_IDS) {
			getView().findViewById(id).setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		KSMainActivity mainActivity = (KSMainActivity) getActivity();
		mainActivity.switchContent(id, KSControlCenter.getInstance(mainActivity).getFragmentModel(id));
	}
}
