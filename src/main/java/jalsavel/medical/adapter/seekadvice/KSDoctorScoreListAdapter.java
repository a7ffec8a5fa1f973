/*
 * Shows each evaluation of a doctor as a row with the reviewer's nickname, a star rating from
 * "point", the comment text and the evaluation time. Rows alternate background colours by child
 * position, and a ViewHolder kept in the row's tag lets recycled rows skip the view lookups.
 */
package jalsavel.medical.adapter.seekadvice;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import jalsavel.medical.R;
import jalsavel.medical.adapter.KSBaseListAdapter;
import jalsavel.medical.comm.KSStringUtil;

public class KSDoctorScoreListAdapter extends KSBaseListAdapter {
	public KSDoctorScoreListAdapter(Context context, List<Map<String, Object>> parentList, List<List<Map<String, Object>>> childrenList) {
		super(context, parentList, childrenList);
	}
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			convertView = LayoutInflater.from(this.context).inflate(R.layout.listitem_doctor_scorelist, null);
			holder = new ViewHolder();
			holder.mainLayout = (RelativeLayout)convertView.findViewById(R.id.main_layout);
			holder.name = (TextView)convertView.findViewById(R.id.name);
			holder.rating = (RatingBar)convertView.findViewById(R.id.rating);
			holder.content = (TextView)convertView.findViewById(R.id.content);
			holder.time = (TextView)convertView.findViewById(R.id.time);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String, Object> data = (Map)getChild(groupPosition, childPosition);
		Map<String, Object> userInfo = (Map)data.get("userInfo");
		
		// Even child positions get white and odd ones get gary_bg: positions 0, 1, 2 give white,
		// gary_bg, white. The colour is set on every bind because a recycled row may still carry
		// the other one.
		if(childPosition % 2 == 0){
			holder.mainLayout.setBackgroundColor(context.getResources().getColor(R.color.white));
		}else{
			holder.mainLayout.setBackgroundColor(context.getResources().getColor(R.color.gary_bg));
		}
		
		holder.name.setText(KSStringUtil.getString(userInfo.get("nickName")));
		// The point value is converted with getFloat and passed straight to the RatingBar, so how
		// many stars fill depends on that bar's own scale.
		holder.rating.setRating(KSStringUtil.getFloat(data.get("point")));
		holder.content.setText(KSStringUtil.getString(data.get("content")));
		holder.time.setText(KSStringUtil.getString(data.get("evalTime")));
		return convertView;
	}
	
	/**
	 * Built once per inflated row and stored as its tag.
	 */
	private class ViewHolder{
		RelativeLayout mainLayout;
		TextView name;
		RatingBar rating;
		TextView content;
		TextView time;
	}
}
