package jalsavel.medical.fragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jalsavel.medical.R;
import jalsavel.medical.listview.KSNearPharmacyListView;

/**
 * @ClassName: KSNearPharmacyFragment
 * @Description: 附近药店
 */
public class KSNearPharmacyFragment extends KSBaseFragment {

	public KSNearPharmacyFragment() {
		super();
		resId = R.layout.main_nearpharmacy;
	}

	/**
	 * Builds one map per pharmacy in the list, with keys location, name, address and city.
	 */
	public List<Map<String, Object>> getDatas() {
		List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
		KSNearPharmacyListView listView = (KSNearPharmacyListView) getView().findViewById(R.id.listView);
		List<Map<String, Object>> datas = listView.getDatas();
		for (Map<String, Object> data : datas) {
			Map<String, Object> m = new HashMap<String, Object>();
			// The search results already carry location as a map with lat and lng.
			m.put("location", data.get("location"));
			m.put("name", data.get("name"));
			m.put("address", data.get("address"));
			m.put("city", data.get("city"));
			result.add(m);
		}
		return result;
	}
}
