/*
 * Shows each health tip as a single text row holding "tipTitle". Group rows are the base class's
 * zero-height views.
 */
package jalsavel.medical.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import jalsavel.medical.R;
import jalsavel.medical.comm.KSStringUtil;

/**
 * 健康贴士列表：每行一个贴士标题 "tipTitle"
 */
public class KSHealthTipListAdapter extends KSBaseListAdapter {

	public KSHealthTipListAdapter(Context context, List<Map<String, Object>> groups, List<List<Map<String, Object>>> childs) {
		super(context, groups, childs);
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		// Only a null row is inflated; a recycled row keeps its layout, and its text is replaced
		// on each bind.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.listitem_simpletext, null);
		}
		Map<String, Object> tip = (Map<String, Object>) getChild(groupPosition, childPosition);
		TextView name = (TextView) convertView.findViewById(R.id.name);
		name.setText(KSStringUtil.getString(tip.get("tipTitle")));
		return convertView;
	}

}
