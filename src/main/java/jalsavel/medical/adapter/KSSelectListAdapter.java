/*
 * Picker list for cities and departments. Group headers and child rows both show the map's
 * "title". Headers get an arrow that follows the expanded state, and children get a divider except
 * on the first one.
 */
package jalsavel.medical.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;
import java.util.Map;

import jalsavel.medical.comm.KSStringUtil;

/**
 * 选择列表（城市、科室）
 * <li>组和子项都显示 "title"
 */
public class KSSelectListAdapter extends KSBaseListAdapter {

	public KSSelectListAdapter(Context context, List<Map<String, Object>> groups, List<List<Map<String, Object>>> childs) {
		super(context, groups, childs);
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		Map<String, Object> map = (Map<String, Object>) getGroup(groupPosition);
		// Replaces the base class's zero-height group, so every group here is shown as a visible,
		// tappable header.
		return expandHeaderRow(convertView, KSStringUtil.getString(map.get("title")), isExpanded);
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		Map<String, Object> map = (Map<String, Object>) getChild(groupPosition, childPosition);
		return expandContentRow(convertView, childPosition, KSStringUtil.getString(map.get("title")));
	}

}
