/*
 * Builds each consultation-record row from a map with "hospName", "address" and "time". Rows are
 * recycled with a view holder in the default tag. A second, keyed tag carries the child position,
 * so a long-press handler can find the record behind the row.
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
 * 咨询记录列表：医院名称、地址、咨询时间
 * <li>行的 R.id.position 标签为子项位置，长按删除时用来取数据
 */
public class KSAdviceRecordListAdapter extends KSBaseListAdapter {

	public KSAdviceRecordListAdapter(Context context, List<Map<String, Object>> groups, List<List<Map<String, Object>>> childs) {
		super(context, groups, childs);
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A new row gets its holder built once. A recycled row reuses it, so all texts must be set
		// again.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.listitem_pc_advicerecord, null);
			viewHolder = new ViewHolder();
			viewHolder.name = (TextView) convertView.findViewById(R.id.name);
			viewHolder.address = (TextView) convertView.findViewById(R.id.address);
			viewHolder.time = (TextView) convertView.findViewById(R.id.time);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		Map<String, Object> record = (Map<String, Object>) getChild(groupPosition, childPosition);
		viewHolder.name.setText(KSStringUtil.getString(record.get("hospName")));
		viewHolder.address.setText(KSStringUtil.getString(record.get("address")));
		viewHolder.time.setText(KSStringUtil.getString(record.get("time")));
		// Uses a keyed tag, so it sits beside the holder in the default tag without replacing it.
		// It is reset on every bind, so a recycled row always carries its current position.
		convertView.setTag(R.id.position, childPosition);
		return convertView;
	}

	private class ViewHolder {
		TextView name;
		TextView address;
		TextView time;
	}
}
