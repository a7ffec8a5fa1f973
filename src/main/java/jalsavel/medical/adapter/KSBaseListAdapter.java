/*
 * Serves expandable-list data held by reference from the caller's lists. Subclasses implement only
 * getChildView. They can replace the empty default group row with expandHeaderRow and use
 * expandContentRow for children, which keeps recycling and the divider rule in one place.
 */
package jalsavel.medical.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import jalsavel.medical.R;

/**
 * 展开list-adapter基类
 * <li>groups、childs 保存传入的同一个list对象，列表修改后调用 notifyDataSetChanged 即可
 * <li>默认的组视图高度为0，只有一个空组的列表不显示组
 */
public abstract class KSBaseListAdapter extends BaseExpandableListAdapter {

	protected Context context;

	/**
	 * Held by reference. Group i's children are at index i of childs, so both lists must be
	 * changed in step.
	 */
	protected List<Map<String, Object>> groups;

	/**
	 * May be shorter than groups or contain null entries; getChildrenCount treats either case as
	 * having no children.
	 */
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
		// There is no bounds check here. Callers must pass positions below getChildrenCount, and a
		// null child list throws at this point.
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
		// A bare View with 0 px height that draws nothing. A recycled one is returned unchanged.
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

	/**
	 * 标题行（listitem_expandheader）：文字，组处于展开/收缩状态时采取不同箭头图标
	 */
	protected View expandHeaderRow(View convertView, String text, boolean isExpanded) {
		// Inflates only when no row is passed in, so a recycled row must come from the same header
		// layout with name and arrow views.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.listitem_expandheader, null);
		}
		((TextView) convertView.findViewById(R.id.name)).setText(text);
		((ImageView) convertView.findViewById(R.id.arrow)).setImageResource(isExpanded ? R.drawable.arrow_up : R.drawable.arrow_down);
		return convertView;
	}

	/**
	 * 内容行（listitem_expandcontent）：文字，第一个子项上面不显示分隔线
	 */
	protected View expandContentRow(View convertView, int childPosition, String text) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.listitem_expandcontent, null);
		}
		// Set on every bind, so a row that was recycled from position 0 shows its divider again at
		// later positions. INVISIBLE keeps the line's space, so all rows keep the same height.
		convertView.findViewById(R.id.line).setVisibility(childPosition == 0 ? View.INVISIBLE : View.VISIBLE);
		((TextView) convertView.findViewById(R.id.name)).setText(text);
		return convertView;
	}

}
