/*
 * Builds each child row of the assay and check list from a map: an icon loaded from "assayImg",
 * the name, and a category line taken from the nested "assayType" map. Group rows come from the
 * base class. Rows are recycled, and a view holder stored as the row's tag saves repeating the
 * view lookups.
 */
package jalsavel.medical.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

import jalsavel.medical.R;
import jalsavel.medical.comm.KSStringUtil;

/**
 * 化验检查列表：图片、名称 "assayName"、所属类别 "assayType.typeName"
 */
public class KSAssayCheckAdapter extends KSBaseListAdapter {

	public KSAssayCheckAdapter(Context context, List<Map<String, Object>> groups, List<List<Map<String, Object>>> childs) {
		super(context, groups, childs);
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A new row is inflated and its three views looked up once. A recycled row reuses the
		// holder from its tag, so every field below must be set again on each bind.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.listitem_assay, null);
			viewHolder = new ViewHolder();
			viewHolder.icon = (ImageView) convertView.findViewById(R.id.icon);
			viewHolder.name = (TextView) convertView.findViewById(R.id.name);
			viewHolder.tip = (TextView) convertView.findViewById(R.id.tip);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		Map<String, Object> assay = (Map<String, Object>) getChild(groupPosition, childPosition);
		viewHolder.name.setText(KSStringUtil.getString(assay.get("assayName")));
		// 所属类别
		String typeName = "";
		// A missing "assayType" leaves the category empty, so the tip shows only the label and the
		// colon.
		Map<String, Object> typeMap = (Map<String, Object>) assay.get("assayType");
		if (typeMap != null) {
			// typeName may carry HTML markup; fromHtml renders it, and the rendered text goes
			// through KSStringUtil.getString before it is shown.
			typeName = KSStringUtil.getString(Html.fromHtml(KSStringUtil.getString(typeMap.get("typeName"))));
		}
		viewHolder.tip.setText(context.getString(R.string.assaycheck_their) + "：" + typeName);
		// This runs on every bind, so a recycled row's icon is pointed at the new item's URL
		// rather than keeping the old image.
		ImageLoader.getInstance().displayImage(KSStringUtil.getImageUrl(assay.get("assayImg")), viewHolder.icon);
		return convertView;
	}

	private class ViewHolder {
		ImageView icon;
		TextView name;
		TextView tip;
	}
}
