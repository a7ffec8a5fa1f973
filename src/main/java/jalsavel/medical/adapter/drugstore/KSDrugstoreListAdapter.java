package jalsavel.medical.adapter.drugstore;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import jalsavel.medical.R;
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
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.listitem_expandheader, null);
		}
		Map<String, Object> map = (Map<String, Object>) getGroup(groupPosition);
		TextView name = (TextView) convertView.findViewById(R.id.name);
		ImageView icon = (ImageView) convertView.findViewById(R.id.arrow);
		name.setText(KSStringUtil.getString(map.get("typeName")));
		//group处于展开/收缩状态，采取不同箭头图标
		if (isExpanded) {
			icon.setImageResource(R.drawable.arrow_up);
		} else {
			icon.setImageResource(R.drawable.arrow_down);
		}
		return convertView;
	}

	@Override
	public void setHeaderData(View view, int groupPosition) {
		Map<String, Object> map = (Map<String, Object>) getGroup(groupPosition);
		TextView name = (TextView) view.findViewById(R.id.name);
		ImageView icon = (ImageView) view.findViewById(R.id.arrow);
		name.setText(KSStringUtil.getString(map.get("typeName")));
		// 悬浮头的组总是展开的
		icon.setImageResource(R.drawable.arrow_up);
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.listitem_expandcontent, null);
		}
		Map<String, Object> map = (Map<String, Object>) getChild(groupPosition, childPosition);
		ImageView line = (ImageView) convertView.findViewById(R.id.line);
		// 第一个子项上面不显示分隔线
		if (childPosition == 0) {
			line.setVisibility(View.INVISIBLE);
		} else {
			line.setVisibility(View.VISIBLE);
		}
		TextView name = (TextView) convertView.findViewById(R.id.name);
		name.setText(KSStringUtil.getString(map.get("typeName")));
		return convertView;
	}

}
