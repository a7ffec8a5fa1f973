/*
 * Lists circle topics as child rows. Each child map holds the topic fields plus a nested userInfo
 * map for the author. The row shows the author's photo and name, the title, the reply/read counts
 * and the time, and a status code picks a badge icon. The author map is stored in the icon's tag,
 * and a single listener reads it back on tap to open KSCircleUserActivity with that map.
 */
package jalsavel.medical.adapter.mycircle;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

import jalsavel.medical.R;
import jalsavel.medical.activity.mycircle.KSCircleUserActivity;
import jalsavel.medical.adapter.KSBaseListAdapter;
import jalsavel.medical.comm.KSStringUtil;
import jalsavel.medical.comm.KSUIUtil;

public class KSCircleTopicListAdapter extends KSBaseListAdapter {

	/**
	 * One listener shared by every row's icon; it is created in the constructor before any row is
	 * bound.
	 */
	private View.OnClickListener listener;

	public KSCircleTopicListAdapter(Context context, List<Map<String, Object>> groups, List<List<Map<String, Object>>> childs) {
		super(context, groups, childs);
		this.setOnClickListener();
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.listitem_mycircle_topic, null);
			viewHolder = new ViewHolder();
			viewHolder.icon = (ImageView) convertView.findViewById(R.id.icon);
			viewHolder.title = (TextView) convertView.findViewById(R.id.title);
			viewHolder.type = (ImageView) convertView.findViewById(R.id.type);
			viewHolder.name = (TextView) convertView.findViewById(R.id.name);
			viewHolder.count = (TextView) convertView.findViewById(R.id.count);
			viewHolder.time = (TextView) convertView.findViewById(R.id.time);
			// Attached only when a row is first inflated; recycled rows keep it, and only the tag
			// changes per bind.
			viewHolder.icon.setOnClickListener(this.listener);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		Map<String, Object> topicMap = (Map<String, Object>) getChild(groupPosition, childPosition);
		// The author map is read below without a null check, so every topic is expected to carry
		// userInfo.
		Map<String, Object> userMap = (Map<String, Object>) topicMap.get("userInfo");
		// The tag is refreshed on every bind so a tap on a recycled icon opens the current row's
		// author, not an earlier one.
		viewHolder.icon.setTag(userMap);

		// 图标
		ImageLoader.getInstance().displayImage(KSStringUtil.getImageUrl(userMap.get("photo")), viewHolder.icon,
				KSUIUtil.getDisplayImageOptions(R.drawable.placeholder_pc));
		viewHolder.title.setText(KSStringUtil.getString(topicMap.get("title")));
		viewHolder.name.setText(KSStringUtil.getString(userMap.get("nickName")));
		// Shown as replies/reads; for example replyNum 5 and readNum 120 display "5/120".
		viewHolder.count.setText(KSStringUtil.getString(topicMap.get("replyNum")) + "/" + KSStringUtil.getString(topicMap.get("readNum")));
		viewHolder.time.setText(KSStringUtil.getString(topicMap.get("lastTimeString")));
		// Status values 1, 4, 2 and 6 each select a badge; any other value clears the image, which
		// also removes a badge left by a recycled row.
		int status = KSStringUtil.getInt(topicMap.get("status"));
		if (status == 1) {
			viewHolder.type.setImageResource(R.drawable.topic_ding);
		} else if (status == 4) {
			viewHolder.type.setImageResource(R.drawable.topic_jing);
		} else if (status == 2) {
			viewHolder.type.setImageResource(R.drawable.topic_jian);
		} else if (status == 6) {
			viewHolder.type.setImageResource(R.drawable.topic_jing_jian);
		} else {
			viewHolder.type.setImageDrawable(null);
		}
		return convertView;
	}

	private class ViewHolder {
		ImageView icon;
		TextView title;
		ImageView type;
		TextView name;
		TextView count;
		TextView time;
	}

	private void setOnClickListener() {
		if (this.listener == null) {
			this.listener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Reads back the author map stored during binding and passes it to
					// KSUIUtil.openActivity together with the user activity class.
					Map<String, Object> userMap = (Map<String, Object>) v.getTag();
					KSUIUtil.openActivity(context, userMap, KSCircleUserActivity.class);
				}
			};
		}
	}
}
