/*
 * Shows the nearby-hospital screen and turns the rows held by its hospital list into plain maps.
 * getDatas builds one map per row with name, address and city, plus a lat/lng location map when
 * the row has a location string.
 */
package jalsavel.medical.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jalsavel.medical.R;
import jalsavel.medical.comm.KSStringUtil;
import jalsavel.medical.listview.seekadvice.KSHospitalListView;

public class KSNearHospitalFragment extends KSBaseFragment {

	public KSNearHospitalFragment() {
		super();
		resId = R.layout.main_nearhospital;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Only passes through to the base class.
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
	}
	
	/**
	 * Left empty; nothing extra is set up.
	 */
	private void initView() {

	}
	
	public List<Map<String,Object>> getDatas(){
		List<Map<String,Object>> result = new ArrayList<Map<String,Object>>();
		// Requires the view to exist, since the list is looked up through getView().
		KSHospitalListView listView = (KSHospitalListView) getView().findViewById(R.id.listView);
		List<Map<String,Object>> datas = listView.getDatas();
		for(Map<String,Object> data : datas){
			Map<String,Object> m = new HashMap<String,Object>();
			String location = KSStringUtil.getString(data.get("location"));
			// A row with an empty location gets no location key at all, rather than an empty one.
			if(KSStringUtil.isNotEmpty(location)){
				// The split list must have at least two elements: index 0 becomes lat and index 1
				// becomes lng.
				List<String> l = KSStringUtil.string2List(location);
				Map<String,Object> loc = new HashMap<String,Object>();
				loc.put("lat", l.get(0));
				loc.put("lng", l.get(1));
				m.put("location",loc);
			}
			// The source key hospName is renamed to name in the output map.
			m.put("name",data.get("hospName"));
			m.put("address",data.get("address"));
			m.put("city",data.get("city"));
			result.add(m);
		}
		return result;
	}
}
