/*
 * Drives an expandable list of circles where each group shows its circle rows followed by one
 * extra "more" button row. The child count and type methods agree on this layout: indexes below
 * the group's list size map to circle data, and the index equal to that size is the button. The
 * button opens the circle-more screen through a shared click listener. Circle rows are recycled
 * through a ViewHolder, and every scrolling news view they create is kept in a list that callers
 * can fetch.
 */
package jalsavel.medical.adapter;

import android.annotation.SuppressLint;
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
import jalsavel.medical.activity.mycircle.KSCircleMoreActivity;
import jalsavel.medical.comm.KSStringUtil;
import jalsavel.medical.comm.KSUIUtil;
import jalsavel.medical.customui.KSAutoScrollTextView;

/**
 * 我的圈子列表adapter
 */
public class KSMyCircleListAdapter extends KSBaseListAdapter {

    /**
     * Collects every KSAutoScrollTextView created for a new circle row; it grows by one per fresh
     * inflation and nothing here removes entries.
     */
    private List<KSAutoScrollTextView> autoTexts = new ArrayList<KSAutoScrollTextView>();
    private View.OnClickListener listener;

    public KSMyCircleListAdapter(Context context, List<Map<String, Object>> groups, List<List<Map<String, Object>>> childs) {
        super(context, groups, childs);
        setOnClickListener();
    }

    @Override
    public int getChildTypeCount() {
        return 2;
    }

    @Override
    public int getChildType(int groupPosition, int childPosition) {
        // For a group with 3 circles, positions 0–2 return type 1, and position 3, the added
        // button row, returns type 0.
        if (childPosition == childs.get(groupPosition).size()) {
            return 0;
        }
        return 1;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Adds one to the data size to make room for the trailing "more" row.
        return childs.get(groupPosition).size() + 1;
    }

    @SuppressLint("NewApi")
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // The button row is inflated fresh on every call rather than reusing convertView.
        if (getChildType(groupPosition, childPosition) == 0) {
            convertView = LayoutInflater.from(context).inflate(R.layout.button_mycirclemore, null);
            Button more = (Button) convertView.findViewById(R.id.more);
            more.setOnClickListener(listener);
        } else {
            // When KSUIUtil.SDK is below 8, recycled views are discarded, so every circle row is
            // inflated and gets a new holder.
            if(KSUIUtil.SDK<8){
                convertView = null;
            }
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.listitem_mycircle, null);
                viewHolder = new ViewHolder();
                viewHolder.icon = (ImageView) convertView.findViewById(R.id.icon);
                viewHolder.name = (TextView) convertView.findViewById(R.id.name);
                viewHolder.today = (TextView) convertView.findViewById(R.id.today);
                viewHolder.huati = (TextView) convertView.findViewById(R.id.huati);
                viewHolder.tieshu = (TextView) convertView.findViewById(R.id.tieshu);
                viewHolder.news = (KSAutoScrollTextView) convertView.findViewById(R.id.news);
                autoTexts.add(viewHolder.news);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            @SuppressWarnings("unchecked") Map<String, Object> map = (Map<String, Object>) getChild(groupPosition, childPosition);

            int todayTopicNum = KSStringUtil.getInt(map.get("todayTopicNum"));
            int todayReplyNum = KSStringUtil.getInt(map.get("todayReplyNum"));

            ImageLoader.getInstance().displayImage(KSStringUtil.getImageUrl(map.get("groupIcon")), viewHolder.icon);
            viewHolder.name.setText(KSStringUtil.getString(map.get("groupName")));
            // Shows the sum of today's topics and replies, so 2 topics and 5 replies give the
            // label followed by 7.
            viewHolder.today.setText(new StringBuilder(context.getString(R.string.form_today)).append(todayTopicNum + todayReplyNum).toString());
            viewHolder.huati.setText(new StringBuilder(context.getString(R.string.form_huati)).append(KSStringUtil.getString(map.get("topicNum"))).toString());
            viewHolder.tieshu.setText(new StringBuilder(context.getString(R.string.form_tieshu)).append(KSStringUtil.getString(map.get("replyNum"))).toString());
            List<Map<String,Object>> lastTopics = (List<Map<String,Object>>)map.get("lastTopics");
            // Only non-empty titles from lastTopics are passed on; a missing or empty list clears
            // the scroller with null so a recycled row does not keep old headlines.
            if (lastTopics != null && lastTopics.size() != 0) {
                List<String> news = new ArrayList<String>();
                String title;
                for (Map<String,Object> n : lastTopics) {
                    title = (String) n.get("title");
                    if (!KSStringUtil.isEmpty(title))
                        news.add(title);
                }
                viewHolder.news.setData(news);
            }else{
                viewHolder.news.setData(null);
            }
        }
        return convertView;
    }

    private void setOnClickListener() {
        // Built once in the constructor and shared by every button row.
        if (listener == null) {
            listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int id = v.getId();
                    if (id == R.id.more) {
                        KSUIUtil.openActivityForResult(context, null, KSCircleMoreActivity.class);
                    }
                }
            };
        }
    }

    public List<KSAutoScrollTextView> getAutoTexts() {
        return autoTexts;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // The trailing "more" row is not selectable; circle rows are.
        if (childPosition == childs.get(groupPosition).size())
            return false;
        return true;
    }

    private class ViewHolder {
        private ImageView icon;
        private TextView name;
        private TextView today;
        private TextView huati;
        private TextView tieshu;
        private KSAutoScrollTextView news;
    }
}
