/*
 * Builds a fixed menu of seven favourite categories. Each row's label shows the number of items
 * saved in that category, read from the in-memory user favours. Tapping a row opens the favourites
 * result screen with that row's map, which carries its collectType and title. As in the other list
 * views, the `list` field is the adapter's only child list and is refilled in place.
 */
package jalsavel.medical.listview.personcenter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ExpandableListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jalsavel.medical.R;
import jalsavel.medical.activity.personcenter.KSFavoursResultActivity;
import jalsavel.medical.adapter.KSBaseListAdapter;
import jalsavel.medical.adapter.personcenter.KSFavoursListAdapter;
import jalsavel.medical.comm.KSLog;
import jalsavel.medical.comm.KSUIUtil;
import jalsavel.medical.listview.KSBaseListView;
import jalsavel.medical.local.KSLocalMemory;

/**
 * 列表-我的收藏
 */
public class KSFavoursListView extends KSBaseListView implements ExpandableListView.OnChildClickListener {

	/**
	 * This object is the adapter's group-0 child list, so it is cleared and refilled rather than
	 * replaced.
	 */
	private List<Map<String, Object>>	list;

	private KSBaseListAdapter					adapter;

	public KSFavoursListView(Context context, AttributeSet attrs) {
		super(context, attrs);

		List<Map<String, Object>> groups = new ArrayList<Map<String, Object>>();
		Map<String, Object> group;

		group = new HashMap<String, Object>();
		groups.add(group);

		List<List<Map<String, Object>>> childs = new ArrayList<List<Map<String, Object>>>();
		list = new ArrayList<Map<String, Object>>();
		childs.add(list);

		adapter = new KSFavoursListAdapter(context, groups, childs);
		setAdapter(adapter);

		setOnChildClickListener(this);

		expandGroup(0);
	}

	public void reloadData() {

		try {
			// Clearing first lets reloadData run repeatedly without duplicating rows. The rows
			// appear in the order added, which differs from the type numbers: 5, 6, 1, 3, 2, 4, 7.
			list.clear();
			// 获取收藏数据
			list.add(newData(5, context.getString(R.string.pc_favour_hospital)));
			list.add(newData(6, context.getString(R.string.pc_favour_doctor)));
			list.add(newData(1, context.getString(R.string.pc_favour_topic)));
			list.add(newData(3, context.getString(R.string.pc_favour_drug)));
			list.add(newData(2, context.getString(R.string.pc_favour_baike)));
			list.add(newData(4, context.getString(R.string.pc_favour_assay)));
			list.add(newData(7, context.getString(R.string.pc_favour_tip)));

			adapter.notifyDataSetChanged();

		} catch (Exception e) {
			KSLog.printException("获取咨询记录出错", e);
		}
	}

	@SuppressWarnings("unchecked")
	private Map<String, Object> newData(int favourType, String favourName) {

		// The favours map is keyed by the category type written as a decimal string, so type 5 is
		// looked up under "5".
		Map<String, Object> favours = KSLocalMemory.getInstance().getUserFavours();

		// This local `list` shadows the field and holds only the saved items of one category.
		List<Map<String, Object>> list = (List<Map<String, Object>>) favours.get(new StringBuilder().append(favourType).toString());

		int count = 0;

		// A category with no entry in the map counts as 0.
		if (list != null) {
			count = list.size();
		}

		Map<String, Object> map = new HashMap<String, Object>();
		// collectType and title are passed on to the result screen through the row map opened on
		// click.
		map.put("collectType", favourType);
		map.put("title", favourName);

		// For example, a category label with 3 saved items shows as that label followed by "[3]".
		map.put("data", new StringBuilder().append(favourName).append("[").append(count).append("]").toString());

		return map;
	}

	@SuppressWarnings("unchecked")
	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		Map<String, Object> obj = (Map<String, Object>) adapter.getChild(groupPosition, childPosition);
		KSUIUtil.openActivity(context, obj, KSFavoursResultActivity.class);
		return false;
	}

}
