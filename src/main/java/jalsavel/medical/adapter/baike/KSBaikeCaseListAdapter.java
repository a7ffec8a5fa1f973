/*
 * Disease-by-condition list grouped by initial letter. Headers show "pinyin" and children show
 * "diseaseName". The caller supplies a string of index letters, which getSections splits into
 * one-letter entries and getPositionForSection maps back to the matching group position.
 */
package jalsavel.medical.adapter.baike;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;
import java.util.Map;

import jalsavel.medical.adapter.KSBaseListAdapter;
import jalsavel.medical.comm.KSStringUtil;

/**
 * 疾病百科 --病情 列表
 * <li>组为拼音首字母 "pinyin"，子项为疾病 "diseaseName"
 * <li>索引值（各组首字母连在一起，如 "ABD"）供 IndexScroller 使用
 */
public class KSBaikeCaseListAdapter extends KSBaseListAdapter {

	/**
	 * One character per index entry. It starts empty, so getSections returns an empty array until
	 * setmSections is called.
	 */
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
		// For example, "ABD" gives {"A", "B", "D"}.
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
		// An out-of-range section maps to -1; while mSections is empty, that is every section.
		if (section < 0 || section >= mSections.length()) {
			return -1;
		}
		String letter = String.valueOf(mSections.charAt(section));
		// A linear scan returns the first group whose "pinyin" equals the letter exactly. With
		// "ABD" and section 2, it returns the position of the group whose pinyin is "D".
		for (int i = 0; i < groups.size(); i++) {
			if (letter.equals(KSStringUtil.getString(groups.get(i).get("pinyin")))) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		Map<String, Object> map = (Map<String, Object>) getGroup(groupPosition);
		return expandHeaderRow(convertView, KSStringUtil.getString(map.get("pinyin")), isExpanded);
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		Map<String, Object> map = (Map<String, Object>) getChild(groupPosition, childPosition);
		return expandContentRow(convertView, childPosition, KSStringUtil.getString(map.get("diseaseName")));
	}

}
