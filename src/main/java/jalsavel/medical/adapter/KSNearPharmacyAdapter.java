/*
 * Builds each nearby-pharmacy row from a map with "name", "address" and "distance". The base class
 * supplies the hidden group row. A view holder kept as the row's tag avoids repeating the lookups
 * when rows are recycled.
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
 * 附近的药店列表：名称、地址、距离（"distance" 已是带单位的文字）
 */
public class KSNearPharmacyAdapter extends KSBaseListAdapter {

	public KSNearPharmacyAdapter(Context context, List<Map<String, Object>> groups, List<List<Map<String, Object>>> childs) {
		super(context, groups, childs);
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// New rows are inflated and their views cached in the holder. Recycled rows reuse the
		// holder, so all three texts must be set again below.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.listitem_nearpharmacy, null);
			viewHolder = new ViewHolder();
			viewHolder.name = (TextView) convertView.findViewById(R.id.name);
			viewHolder.address = (TextView) convertView.findViewById(R.id.address);
			viewHolder.distance = (TextView) convertView.findViewById(R.id.distance);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		Map<String, Object> item = (Map<String, Object>) getChild(groupPosition, childPosition);
		viewHolder.name.setText(KSStringUtil.getString(item.get("name")));
		viewHolder.address.setText(KSStringUtil.getString(item.get("address")));
		// The distance text is shown exactly as the map holds it, after the label and a colon. No
		// unit or formatting is added here.
		viewHolder.distance.setText(context.getString(R.string.comm_distance) + ":" + KSStringUtil.getString(item.get("distance")));
		return convertView;
	}

	private class ViewHolder {
		TextView name;
		TextView address;
		TextView distance;
	}
}
