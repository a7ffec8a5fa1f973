package jalsavel.medical.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;

import java.util.List;
import java.util.Map;

/**
 * 展开list-adapter基类
 * <li>groups、childs 保存传入的同一个list对象，列表修改后调用 notifyDataSetChanged 即可
 * <li>默认的组视图高度为0，只有一个空组的列表不显示组
 */
public abstract class KSBaseListAdapter extends BaseExpandableListAdapter {

	protected Context context;

	protected List<Map<String, Object>> groups;

	protected List<List<Map<String, Object>>> childs;

	public KSBaseListAdapter(Context context, List<Map<String, Object>> groups, List<List<Map<String, Object>>> childs) {
		this.context = context;
		this.groups = groups;
		this.childs = childs;
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// 不存在的组（包括-1）没有子项
		if (groupPosition < 0 || groupPosition >= childs.size() || childs.get(groupPosition) == null) {
			return 0;
		}
		return childs.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return childs.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = new View(context);
			convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
		}
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

}
