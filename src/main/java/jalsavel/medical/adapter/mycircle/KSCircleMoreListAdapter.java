/*
 * Shows circles the user can join or leave as child rows and toggles membership in place. The
 * endCircles list passed to the constructor is the caller's own list, and the button listener
 * changes it directly: tapping a circle already in it removes it, and tapping any other circle
 * adds it. The button label and background switch between the out/gray and in/green states to
 * match. Each row also feeds its auto-scrolling view with the non-empty titles of the circle's
 * lastTopics, and every such view created is collected for the caller through getAutoTexts.
 */
package jalsavel.medical.adapter.mycircle;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jalsavel.medical.R;
import jalsavel.medical.adapter.KSBaseListAdapter;
import jalsavel.medical.comm.KSStringUtil;
import jalsavel.medical.customui.KSAutoScrollTextView;
import jalsavel.medical.customui.KSToast;

public class KSCircleMoreListAdapter extends KSBaseListAdapter {

	/**
	 * Gets one entry per newly inflated row and none for recycled rows, so its size equals the
	 * number of row views built.
	 */
	private List<KSAutoScrollTextView> autoTexts;
	private View.OnClickListener listener;
	/**
	 * Ids of circles currently joined; this is the same list object the caller passed in, so
	 * additions and removals here are visible to the caller.
	 */
	private List<String> endCircles;

	public KSCircleMoreListAdapter(Context context, List<Map<String, Object>> groups, List<List<Map<String, Object>>> childs, List<String> endCircles) {
		super(context, groups, childs);
		// The listener must exist before any row is bound, because getChildView attaches it to
		// each button.
		this.setOnClickListener();
		this.endCircles = endCircles;
		this.autoTexts = new ArrayList<KSAutoScrollTextView>();
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.listitem_mycircle_more, null);
			viewHolder = new ViewHolder();
			viewHolder.icon = (ImageView) convertView.findViewById(R.id.icon);
			viewHolder.name = (TextView) convertView.findViewById(R.id.name);
			viewHolder.huati = (TextView) convertView.findViewById(R.id.huati);
			viewHolder.tieshu = (TextView) convertView.findViewById(R.id.tieshu);
			viewHolder.button = (Button) convertView.findViewById(R.id.button);
			viewHolder.news = (KSAutoScrollTextView) convertView.findViewById(R.id.news);
			this.autoTexts.add(viewHolder.news);

			viewHolder.button.setOnClickListener(this.listener);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		//进圈数据Map
		Map<String, Object> moreMap = (Map<String, Object>) getChild(groupPosition, childPosition);
		String circleId = KSStringUtil.getString(moreMap.get("groupId"));
		// The circle id travels in the button's tag so the single shared listener knows which
		// circle was tapped; it is reset on every bind so a recycled button points at the current
		// row's circle.
		viewHolder.button.setTag(circleId);
		viewHolder.button.setOnClickListener(this.listener);
		// Label and background are recomputed from endCircles on every bind, because a recycled
		// button may still show the previous row's state.
		if (this.endCircles.contains(circleId)) {
			viewHolder.button.setText(context.getString(R.string.comm_out));
			viewHolder.button.setBackgroundResource(R.drawable.selector_buttongray);
		} else {
			viewHolder.button.setText(context.getString(R.string.comm_in));
			viewHolder.button.setBackgroundResource(R.drawable.selector_buttongreen);
		}

		//设置显示内容
		ImageLoader.getInstance().displayImage(KSStringUtil.getImageUrl(moreMap.get("groupIcon")), viewHolder.icon);
		viewHolder.name.setText(KSStringUtil.getString(moreMap.get("groupName")));
		viewHolder.huati.setText(context.getString(R.string.form_huati) + KSStringUtil.getString(moreMap.get("topicNum")));
		viewHolder.tieshu.setText(context.getString(R.string.form_tieshu) + KSStringUtil.getString(moreMap.get("replyNum")));
		// A null or empty lastTopics clears the view with setData(null); otherwise titles rejected
		// by KSStringUtil.isEmpty are skipped, so three topics with one blank title yield two
		// lines.
		List<Map<String, Object>> lastTopic = (List<Map<String, Object>>) moreMap.get("lastTopics");
		if (lastTopic == null || lastTopic.size() == 0) {
			viewHolder.news.setData(null);
		} else {
			List<String> news = new ArrayList<String>();
			for (Map<String, Object> tempMap : lastTopic) {
				String temp = (String) tempMap.get("title");
				if(!KSStringUtil.isEmpty(temp)){
					news.add(temp);
				}
			}

			viewHolder.news.setData(news);
		}
		return convertView;
	}

	private class ViewHolder {
		private ImageView icon;
		private TextView name;
		private TextView huati;
		private TextView tieshu;
		private KSAutoScrollTextView news;
		private Button button;
	}

	/**
	 * Creates the shared listener only when none exists, so a repeated call keeps the same
	 * instance.
	 */
	private void setOnClickListener() {
		if (this.listener == null) {
			this.listener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Button button = (Button) v;
					String circleId = KSStringUtil.getString(v.getTag());
					//退出圈子
					if (KSCircleMoreListAdapter.this.endCircles.contains(circleId)) {
						// Leaving is refused when the circle is the only entry left: a toast is
						// shown and neither the list nor the button changes, so this button never
						// empties the list.
						if (KSCircleMoreListAdapter.this.endCircles.size() == 1) {
							KSToast.showToastBottom(context, context.getString(R.string.alert_onecircle));
							return;
						}
						// Removes the entry equal to the id, then switches the button to the join
						// state.
						KSCircleMoreListAdapter.this.endCircles.remove(circleId);
						button.setText(context.getString(R.string.comm_in));
						button.setBackgroundResource(R.drawable.selector_buttongreen);
					}
					//加入圈子
					else {
						// Only reached when the id is absent, so the list gains no duplicate from
						// this path.
						KSCircleMoreListAdapter.this.endCircles.add(circleId);
						button.setText(context.getString(R.string.comm_out));
						button.setBackgroundResource(R.drawable.selector_buttongray);
					}

				}
			};
		}

	}

	/**
	 * Returns the live list rather than a copy, so the caller also sees rows that are inflated
	 * later.
	 */
	public List<KSAutoScrollTextView> getAutoTexts() {
		return autoTexts;
	}
}
