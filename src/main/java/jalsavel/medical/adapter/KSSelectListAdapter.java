package jalsavel.medical.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import jalsavel.medical.R;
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
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.listitem_expandheader, null);
		}
		Map<String, Object> group = (Map<String, Object>) getGroup(groupPosition);
		TextView name = (TextView) convertView.findViewById(R.id.name);
		ImageView icon = (ImageView) convertView.findViewById(R.id.arrow);
		name.setText(KSStringUtil.getString(group.get("title")));
		//group处于展开/收缩状态，采取不同箭头图标
		if (isExpanded) {
			icon.setImageResource(R.drawable.arrow_up);
		} else {
			icon.setImageResource(R.drawable.arrow_down);
		}
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.listitem_expandcontent, null);
		}
		Map<String, Object> child = (Map<String, Object>) getChild(groupPosition, childPosition);
		ImageView line = (ImageView) convertView.findViewById(R.id.line);
		// 第一个子项上面不显示分隔线
		if (childPosition == 0) {
			line.setVisibility(View.INVISIBLE);
		} else {
			line.setVisibility(View.VISIBLE);
		}
		TextView name = (TextView) convertView.findViewById(R.id.name);
		name.setText(KSStringUtil.getString(child.get("title")));
		return convertView;
	}

}
