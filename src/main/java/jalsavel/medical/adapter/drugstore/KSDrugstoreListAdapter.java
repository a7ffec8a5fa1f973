/*
 * Drug-library list. Groups are categories and children are sub-categories, both labelled with
 * "typeName". It also implements HeaderViewInterface, so a pinned header view can be refilled with
 * a group's title through setHeaderData using the same header-row builder.
 */
package jalsavel.medical.adapter.drugstore;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;
import java.util.Map;

import jalsavel.medical.adapter.KSBaseListAdapter;
import jalsavel.medical.comm.KSStringUtil;
import jalsavel.medical.listview.HeaderViewInterface;

/**
 * 药品库：组为药品类别，子项为子类别（都显示 "typeName"）
 */
public class KSDrugstoreListAdapter extends KSBaseListAdapter implements HeaderViewInterface {

	public KSDrugstoreListAdapter(Context context, List<Map<String, Object>> groups, List<List<Map<String, Object>>> childs) {
		super(context, groups, childs);
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		Map<String, Object> map = (Map<String, Object>) getGroup(groupPosition);
		return expandHeaderRow(convertView, KSStringUtil.getString(map.get("typeName")), isExpanded);
	}

	@Override
	public void setHeaderData(View view, int groupPosition) {
		// The given view is filled in place and the return value is dropped. Because
		// expandHeaderRow inflates only for null, this view must already be a header row with name
		// and arrow views.
		Map<String, Object> map = (Map<String, Object>) getGroup(groupPosition);
		// 悬浮头的组总是展开的
		expandHeaderRow(view, KSStringUtil.getString(map.get("typeName")), true);
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		Map<String, Object> map = (Map<String, Object>) getChild(groupPosition, childPosition);
		return expandContentRow(convertView, childPosition, KSStringUtil.getString(map.get("typeName")));
	}

}
