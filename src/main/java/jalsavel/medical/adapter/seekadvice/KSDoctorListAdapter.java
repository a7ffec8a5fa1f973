/*
 * Builds each question row of the doctor list, showing its title and date, the answering doctor's
 * avatar and name, and a preview of the first answer. Tapping the avatar opens
 * KSDoctorInfoActivity with that doctor's info map, which the shared listener reads back from the
 * avatar's tag. The listener is created once in the constructor and attached to every row's
 * avatar.
 */
package jalsavel.medical.adapter.seekadvice;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jalsavel.medical.R;
import jalsavel.medical.activity.seekadvice.KSDoctorInfoActivity;
import jalsavel.medical.adapter.KSBaseListAdapter;
import jalsavel.medical.comm.KSStringUtil;
import jalsavel.medical.comm.KSUIUtil;

public class KSDoctorListAdapter extends KSBaseListAdapter {
	public KSDoctorListAdapter(Context context, List<Map<String, Object>> parentList, List<List<Map<String, Object>>> childrenList) {
		super(context, parentList, childrenList);
		// Must run before the first row is bound, since getChildView attaches the listener to each
		// avatar.
		setOnClickListener();
	}

	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			convertView = LayoutInflater.from(this.context).inflate(R.layout.listitem_doctor, null);
			holder = new ViewHolder();
			holder.title = (TextView)convertView.findViewById(R.id.title);
			holder.icon = (ImageView)convertView.findViewById(R.id.icon);
			holder.content = (TextView)convertView.findViewById(R.id.content);
			holder.name = (TextView)convertView.findViewById(R.id.name);
			holder.time = (TextView)convertView.findViewById(R.id.time);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String, Object> data = (Map)getChild(groupPosition, childPosition);
		Map<String, Object> docInfo = (Map)data.get("doctorInfo");
		// A missing doctorInfo is replaced with an empty map, so the name and icon lookups below
		// do not meet null and the avatar tag becomes that empty map.
		if(docInfo == null){
			docInfo = new HashMap<String, Object>();
		}
		// Only the first element of answers is previewed. A null or empty list leaves answer null.
		List<Map<String, Object>> answers = (List<Map<String, Object>>) data.get("answers");
		Map<String, Object> answer = null;
		if(answers != null && answers.size() > 0){
			answer = answers.get(0);
		}
		holder.title.setText(KSStringUtil.getString(data.get("questionTitle")));
		
		String iconUrl = KSStringUtil.getImageUrl(docInfo.get("icon"));
		// The avatar loads with display options built from the placeholder_pc drawable.
		ImageLoader.getInstance().displayImage(iconUrl, holder.icon, KSUIUtil.getDisplayImageOptions(R.drawable.placeholder_pc));
		holder.icon.setOnClickListener(listener);
		// The tag is reset on every bind, so a recycled avatar opens the doctor of the row it now
		// shows.
		holder.icon.setTag(docInfo);
		
		// The preview is cleared explicitly so a recycled row does not keep an earlier question's
		// answer text.
		if(answer == null){
			holder.content.setText("");
		}else{
			// An answer with empty content is shown as the comm_photo string instead of a blank
			// line.
			if(KSStringUtil.isEmpty(KSStringUtil.getString(answer.get("content")))){
				holder.content.setText(context.getResources().getString(R.string.comm_photo));
			}else{
				holder.content.setText(KSStringUtil.getString(answer.get("content")));
			}
		}
		holder.name.setText(KSStringUtil.getString(docInfo.get("docName")));
		holder.time.setText(KSStringUtil.getString(data.get("questionDate")));
		return convertView;
	}
	
	private View.OnClickListener listener;
	private void setOnClickListener(){
		// Created once; every avatar shares this instance.
		if(listener == null){
			listener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Map<String, Object> docInfo = (Map<String, Object>)v.getTag();
					KSUIUtil.openActivity(context, docInfo, KSDoctorInfoActivity.class);
				}
			};
		}
	}
	
	private class ViewHolder{
		private TextView title;		//标题
		private ImageView icon;	//医生头像
		private TextView content;	//回复内容
		private TextView name;		//医生姓名
		private TextView time;		//回复时间
	}
}
