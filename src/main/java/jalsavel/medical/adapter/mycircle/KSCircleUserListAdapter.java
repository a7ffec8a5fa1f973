/*
 * Shows a user's recent topics as child rows of an expandable list. Each child map supplies the
 * creation time, the title and the reply and read counts. Its nested groupInfo map supplies the
 * circle name used in the headline. Rows reuse a holder stored in the view tag, and all five text
 * fields are rewritten on every bind.
 */
package jalsavel.medical.adapter.mycircle;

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

public class KSCircleUserListAdapter extends KSBaseListAdapter {

	public KSCircleUserListAdapter(Context context, List<Map<String, Object>> groups, List<List<Map<String, Object>>> childs) {
		super(context, groups, childs);
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Views are looked up only when a row is first inflated; for a recycled row the cached
		// holder is reused and every field below overwrites the old text.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.listitem_mycircle_user, null);
			viewHolder = new ViewHolder();
			viewHolder.time = (TextView) convertView.findViewById(R.id.time);
			viewHolder.title = (TextView) convertView.findViewById(R.id.title);
			viewHolder.content = (TextView) convertView.findViewById(R.id.content);
			viewHolder.huifu = (TextView) convertView.findViewById(R.id.huifu);
			viewHolder.liulan = (TextView) convertView.findViewById(R.id.liulan);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		Map<String, Object> topicMap = (Map<String, Object>) getChild(groupPosition, childPosition);
		// groupInfo is read without a null check, so each topic map is expected to contain it.
		Map<String, Object> circleMap = (Map<String, Object>) topicMap.get("groupInfo");
		
		viewHolder.time.setText(KSStringUtil.getString(topicMap.get("createTimeString")));
		// The circle name is inserted between two fixed literal pieces of text rather than coming
		// from a string resource.
		viewHolder.title.setText("在"+KSStringUtil.getString(circleMap.get("groupName"))+"发表了新话题");
		viewHolder.content.setText(KSStringUtil.getString(topicMap.get("title")));
		// Each count is appended to its resource label; for example replyNum 3 shows the
		// form_huifu text followed by 3.
		viewHolder.huifu.setText(context.getString(R.string.form_huifu) + KSStringUtil.getString(topicMap.get("replyNum")));
		viewHolder.liulan.setText(context.getString(R.string.form_liulan) + KSStringUtil.getString(topicMap.get("readNum")));
		
		return convertView;
	}

	private class ViewHolder {
		TextView time;
		TextView title;
		TextView content;
		TextView huifu;
		TextView liulan;
	}
}
