/*
 * Binds a two-level list of title maps to expandable rows: each group row shows its "title" with
 * an up or down arrow, and each child row shows its "title" rendered as HTML. Group and child maps
 * come from the base adapter through getGroup and getChild. setHeaderData fills a separately
 * supplied header view from the same group data.
 */
package jalsavel.medical.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import jalsavel.medical.R;
import jalsavel.medical.comm.KSLog;
import jalsavel.medical.comm.KSStringUtil;
import jalsavel.medical.listview.HeaderViewInterface;

/**
 * 展开list-adapter
 * <li>经常使用到展开list中
 */
public class KSDetailInfoAdapter extends KSBaseListAdapter implements HeaderViewInterface{

    public KSDetailInfoAdapter(Context context, List<Map<String, Object>> groups, List<List<Map<String, Object>>> childs) {
        super(context, groups, childs);
    }

    /**
     * Reuses convertView when one is given and otherwise inflates the header layout. Each group
     * map needs a non-null "title", since toString is called on it directly.
     */
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.listitem_expandheader, null);
        }
        @SuppressWarnings("unchecked")
        final Map<String, Object> group = (Map<String, Object>) getGroup(groupPosition);
        TextView name = (TextView) convertView.findViewById(R.id.name);
        ImageView icon = (ImageView) convertView.findViewById(R.id.arrow);
        name.setText(group.get("title").toString());
        //group处于展开/收缩状态，采取不同箭头图标
        if (isExpanded)
            icon.setImageResource(R.drawable.arrow_up);
        else
            icon.setImageResource(R.drawable.arrow_down);
        return convertView;
    }

    @Override
    public void setHeaderData(View view, final int groupPosition) {
        @SuppressWarnings("unchecked")
        final Map<String, Object> group = (Map<String, Object>) getGroup(groupPosition);
        TextView name = (TextView) view.findViewById(R.id.name);
        ImageView icon = (ImageView) view.findViewById(R.id.arrow);
        // Always shows the up arrow, the icon getGroupView uses for an expanded group.
        name.setText(KSStringUtil.getString(group.get("title")));
        icon.setImageResource(R.drawable.arrow_up);
    }

    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.listitem_expanddetail, null);
        }

        @SuppressWarnings("unchecked")
        final Map<String, Object> child = (Map<String, Object>) getChild(groupPosition, childPosition);
        TextView name = (TextView) convertView.findViewById(R.id.name);
        String nameText = KSStringUtil.getString(child.get("title"));
        // Runs of three or more whitespace characters become HTML line breaks, so "Fever   Cough"
        // shows as two lines; shorter gaps are left untouched.
        if (KSStringUtil.isNotEmpty(nameText)) {
            nameText = nameText.replaceAll("\\s{3,}", "<br/>");
        }
        KSLog.print("设置childView : "+nameText);
        name.setText(Html.fromHtml(nameText));
        return convertView;
    }

    /**
     * Child rows are display-only, so none of them reports as selectable.
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

}
