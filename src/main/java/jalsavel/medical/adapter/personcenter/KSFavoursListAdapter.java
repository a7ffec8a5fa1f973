/*
 * Shows each favourite as a single text row holding "data". The row is tagged with its child
 * position under R.id.position, so a long-press handler can look up the item.
 */
package jalsavel.medical.adapter.personcenter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import jalsavel.medical.R;
import jalsavel.medical.adapter.KSBaseListAdapter;
import jalsavel.medical.comm.KSStringUtil;

/**
 * 我的收藏列表：每行显示 "data"
 * <li>行的 R.id.position 标签为子项位置，长按时用来取数据
 */
public class KSFavoursListAdapter extends KSBaseListAdapter {

	public KSFavoursListAdapter(Context context, List<Map<String, Object>> groups, List<List<Map<String, Object>>> childs) {
		super(context, groups, childs);
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.listitem_simpletext, null);
		}
		Map<String, Object> item = (Map<String, Object>) getChild(groupPosition, childPosition);
		TextView name = (TextView) convertView.findViewById(R.id.name);
		name.setText(KSStringUtil.getString(item.get("data")));
		// Reset on every bind, so a recycled row reports its current position rather than the one
		// it was first created for.
		convertView.setTag(R.id.position, childPosition);
		return convertView;
	}

}
