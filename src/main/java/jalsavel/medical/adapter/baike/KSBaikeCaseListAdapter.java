package jalsavel.medical.adapter.baike;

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

/**
 * 疾病百科 --病情 列表
 * <li>组为拼音首字母 "pinyin"，子项为疾病 "diseaseName"
 * <li>索引值（各组首字母连在一起，如 "ABD"）供 IndexScroller 使用
 */
public class KSBaikeCaseListAdapter extends KSBaseListAdapter {

	private String mSections = "";

	public KSBaikeCaseListAdapter(Context context, List<Map<String, Object>> groups, List<List<Map<String, Object>>> childs) {
		super(context, groups, childs);
	}

	/**
	 * 设置索引值
	 */
	public void setmSections(String sections) {
		mSections = sections;
	}

	/**
	 * 索引：每个字母一项
	 */
	public String[] getSections() {
		String[] sections = new String[mSections.length()];
		for (int i = 0; i < sections.length; i++) {
			sections[i] = String.valueOf(mSections.charAt(i));
		}
		return sections;
	}

	/**
	 * 索引对应的组位置，没有时返回-1
	 */
	public int getPositionForSection(int section) {
		if (section < 0 || section >= mSections.length()) {
			return -1;
		}
		String letter = String.valueOf(mSections.charAt(section));
		for (int i = 0; i < groups.size(); i++) {
			if (letter.equals(KSStringUtil.getString(groups.get(i).get("pinyin")))) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.listitem_expandheader, null);
		}
		Map<String, Object> map = (Map<String, Object>) getGroup(groupPosition);
		TextView name = (TextView) convertView.findViewById(R.id.name);
		ImageView icon = (ImageView) convertView.findViewById(R.id.arrow);
		name.setText(KSStringUtil.getString(map.get("pinyin")));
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
		Map<String, Object> map = (Map<String, Object>) getChild(groupPosition, childPosition);
		ImageView line = (ImageView) convertView.findViewById(R.id.line);
		// 第一个子项上面不显示分隔线
		if (childPosition == 0) {
			line.setVisibility(View.INVISIBLE);
		} else {
			line.setVisibility(View.VISIBLE);
		}
		TextView name = (TextView) convertView.findViewById(R.id.name);
		name.setText(KSStringUtil.getString(map.get("diseaseName")));
		return convertView;
	}

}
