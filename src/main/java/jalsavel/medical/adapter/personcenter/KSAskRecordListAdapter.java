/*
 * Builds each child row of the ask-record list from a map of question fields, always filling the
 * title and date and adding a labelled second line whose content depends on askMode. The
 * ViewHolder is stored as the row's tag, so a recycled row reuses its four TextViews without new
 * findViewById lookups. In mode 1 the second line names the asker (or "***" when anonymous), and
 * in mode 2 it names the department, resolved through KSLocalMemory.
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
import jalsavel.medical.local.KSLocalMemory;

public class KSAskRecordListAdapter extends KSBaseListAdapter {
	public KSAskRecordListAdapter(Context context, List<Map<String, Object>> parentList, List<List<Map<String, Object>>> childrenList) {
		super(context, parentList, childrenList);
	}

	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			convertView = LayoutInflater.from(this.context).inflate(R.layout.listitem_pc_askrecord, null);
			holder = new ViewHolder();
			holder.title = (TextView)convertView.findViewById(R.id.title);
			holder.desc = (TextView)convertView.findViewById(R.id.describe);
			holder.name = (TextView)convertView.findViewById(R.id.name);
			holder.time = (TextView)convertView.findViewById(R.id.time);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// The row data is a map; every field is read through KSStringUtil getters rather than by
		// direct casts.
		Map<String, Object> data = (Map)getChild(groupPosition, childPosition);
		int askMode = KSStringUtil.getInt(data.get("askMode"));
		holder.title.setText(KSStringUtil.getString(data.get("questionTitle")));
		holder.time.setText(KSStringUtil.getString(data.get("questionDate")));
		if(askMode == 1){
			Map<String, Object> userInfo = (Map)data.get("userInfo");
			// With no userInfo map the label and name are made INVISIBLE rather than GONE, so they
			// still take up space and the row keeps its height.
			if(userInfo != null){
				holder.desc.setVisibility(View.VISIBLE);
				holder.name.setVisibility(View.VISIBLE);
				// Both branches set the same asker label; only the name differs, hidden behind
				// "***" when the question is anonymous.
				boolean isNm = KSStringUtil.getBoolean(data.get("isAnonymous"));
				if (isNm) {
					holder.desc.setText(context.getString(R.string.form_asker));
					holder.name.setText("***");
				} else {
					holder.desc.setText(this.context.getString(R.string.form_asker));
					holder.name.setText(KSStringUtil.getString(userInfo.get("nickName")));
				}
			}else{
				holder.desc.setVisibility(View.INVISIBLE);
				holder.name.setVisibility(View.INVISIBLE);
			}
		}else if(askMode == 2){
			// The map holds only a department id, which KSLocalMemory turns into a display name.
			String deptId = KSStringUtil.getString(data.get("dept"));
			holder.desc.setVisibility(View.VISIBLE);
			holder.name.setVisibility(View.VISIBLE);
			holder.desc.setText(this.context.getString(R.string.form_keshi));
			holder.name.setText(KSLocalMemory.getInstance().getDeptName(deptId));
		}
		return convertView;
	}
	
	/**
	 * Built once per inflated row and stored as its tag.
	 */
	private class ViewHolder{
		private TextView title;	//咨询标题
		private TextView desc;		//提示信息
		private TextView name;		//姓名
		private TextView time;		//时间
	}
}
