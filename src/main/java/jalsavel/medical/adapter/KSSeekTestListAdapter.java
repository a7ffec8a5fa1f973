/*
 * Binds medical test categories to an expandable list: groups show their "typeName" with an arrow
 * reflecting expansion, and children show their "testName". setHeaderData fills a separately
 * supplied header view from the same group map.
 */
package jalsavel.medical.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import jalsavel.medical.R;
import jalsavel.medical.listview.HeaderViewInterface;

/**
 * 医学检测
 */
public class KSSeekTestListAdapter extends KSBaseListAdapter implements HeaderViewInterface{

    public KSSeekTestListAdapter(Context context, List<Map<String, Object>> groups, List<List<Map<String, Object>>> childs) {
        super(context, groups, childs);
    }

    /**
     * Reuses convertView when one is given; the group map needs a non-null "typeName" because
     * toString is called on it.
     */
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.listitem_expandheader, null);
        }
        @SuppressWarnings("unchecked")
        final Map<String, Object> map = (Map<String, Object>) getGroup(groupPosition);
        TextView name = (TextView) convertView.findViewById(R.id.name);
        ImageView icon = (ImageView) convertView.findViewById(R.id.arrow);
        name.setText(map.get("typeName").toString());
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
        final Map<String, Object> map = (Map<String, Object>) getGroup(groupPosition);
        TextView name = (TextView) view.findViewById(R.id.name);
        ImageView icon = (ImageView) view.findViewById(R.id.arrow);
        name.setText(map.get("typeName").toString());
        // The header always shows the up arrow, the icon used for an expanded group.
        icon.setImageResource(R.drawable.arrow_up);
    }

    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Child views are recycled without a holder, looking up both views on each bind.
            convertView = LayoutInflater.from(context).inflate(R.layout.listitem_expandcontent, null);
        }

        @SuppressWarnings("unchecked")
        final Map<String, Object> map = (Map<String, Object>) getChild(groupPosition, childPosition);
        ImageView line = (ImageView) convertView.findViewById(R.id.line);
        // The separator line is hidden above the first child of each group and shown for the rest;
        // INVISIBLE keeps its space so rows stay the same height, and visibility is set both ways
        // because recycled rows may carry the other state.
        if(childPosition == 0){
            line.setVisibility(View.INVISIBLE);
        }else{
            line.setVisibility(View.VISIBLE);
        }
        TextView name = (TextView) convertView.findViewById(R.id.name);
        // Each child map needs a non-null "testName".
        name.setText(map.get("testName").toString());
        return convertView;
    }

    class ViewHolder {
        ImageView icon, line;
        TextView text;
    }
}
