/*
 * Binds department rows in an expandable list, each showing an icon, name, ask and view counts,
 * and three actions: open the department's circle, ask a doctor, or find a hospital. All three
 * action views share one click listener and carry the row's child map as their tag. The listener
 * reads that tag to get the department id and the data passed to the next screen. The doctor and
 * hospital actions also post the department id to the server to raise its count before opening
 * their screens.
 */
package jalsavel.medical.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

import jalsavel.medical.R;
import jalsavel.medical.activity.mycircle.KSCircleTopicListActivity;
import jalsavel.medical.activity.seekadvice.KSDoctorListActivity;
import jalsavel.medical.activity.seekadvice.KSHospitalListActivity;
import jalsavel.medical.comm.KSHttp;
import jalsavel.medical.comm.KSLog;
import jalsavel.medical.comm.KSStringUtil;
import jalsavel.medical.comm.KSUIUtil;

/**
 * 疾病咨询列表adapter
 */
public class KSSeekAdviceListAdapter extends KSBaseListAdapter {
    private static final String TAG = "疾病咨询列表adapter";
    private View.OnClickListener listener;

    public KSSeekAdviceListAdapter(Context context, List<Map<String, Object>> groups, List<List<Map<String, Object>>> childs) {
        super(context, groups, childs);
        setOnClickListener();
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Listeners are attached only when a row is first inflated; the per-row data is supplied
        // later through tags, so recycled views need no new listeners.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.listitem_seekadvice, null);
            viewHolder = new ViewHolder();
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.icon);
            viewHolder.name = (TextView) convertView.findViewById(R.id.name);
            viewHolder.askNum = (TextView) convertView.findViewById(R.id.askNum);
            viewHolder.readNum = (TextView) convertView.findViewById(R.id.readNum);
            viewHolder.circle = (Button) convertView.findViewById(R.id.circle);
            viewHolder.askDoc = (TextView) convertView.findViewById(R.id.askDoc);
            viewHolder.findHos = (TextView) convertView.findViewById(R.id.findHos);
            viewHolder.circle.setOnClickListener(listener);
            viewHolder.askDoc.setOnClickListener(listener);
            viewHolder.findHos.setOnClickListener(listener);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        @SuppressWarnings("unchecked") Map<String, Object> map = (Map<String, Object>) getChild(groupPosition, childPosition);
        Map<String, Object> groupInfo = (Map<String,Object>)map.get("groupInfo");

        viewHolder.name.setText(KSStringUtil.getString(map.get("deptName")));
        String iconUrl = KSStringUtil.getImageUrl(map.get("deptIcon"));
        ImageLoader.getInstance().displayImage(iconUrl, viewHolder.icon);
        // Each count line is the localized label, a colon, then the raw value, e.g. the label plus
        // ":" plus "12".
        viewHolder.askNum.setText(new StringBuilder(context.getResources().getString(R.string.comm_asknum)).append(":").append(KSStringUtil.getString(map.get("askNums"))).toString());
        viewHolder.readNum.setText(new StringBuilder(context.getResources().getString(R.string.comm_readnum)).append(":").append(KSStringUtil.getString(map.get("viewNums"))).toString());
        
        // Rows without groupInfo hide the circle button with INVISIBLE, which keeps its space so
        // the other actions stay in place; only a visible button gets a tag.
        if(groupInfo==null){
        	viewHolder.circle.setVisibility(View.INVISIBLE);
        }else{
        	viewHolder.circle.setVisibility(View.VISIBLE);
        	viewHolder.circle.setTag(map);
        }
        
        // Tags are rebound on every call because the shared listener relies on them to know which
        // department a recycled row now shows.
        viewHolder.askDoc.setTag(map);
        viewHolder.findHos.setTag(map);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Rows take no item clicks; all interaction goes through the three action views.
        return false;
    }

    private void setOnClickListener() {
        if (listener == null) {
            listener = new View.OnClickListener() {
                @SuppressWarnings("unchecked")
                @Override
                public void onClick(View v) {
                    int id = v.getId();
                    // The tag is the child map set during binding; its "deptId" is read for
                    // logging and for the count request.
                    Map<String,Object> deptInfo = (Map<String,Object>) v.getTag();
                    String keshiId = KSStringUtil.getString(deptInfo.get("deptId"));
                    if (id == R.id.circle) {
                        KSLog.print(TAG+"===圈子,keshiId:"+keshiId);
                        Map<String, Object> groupInfo = (Map<String, Object>)deptInfo.get("groupInfo");
                        // The circle screen gets the nested groupInfo map, not the department map.
                        KSUIUtil.openActivity(context, groupInfo, KSCircleTopicListActivity.class);
                    } else if (id == R.id.askDoc) {
                        KSLog.print(TAG+"===问医生,keshiId:"+keshiId);
                        // Counts the visit before opening the doctor list; the hospital branch
                        // does the same.
                        addReadNum(keshiId);
                        KSUIUtil.openActivity(context, deptInfo, KSDoctorListActivity.class);
                    } else if (id == R.id.findHos) {
                        KSLog.print(TAG+"===找医院,keshiId:"+keshiId);
                        addReadNum(keshiId);
                        KSUIUtil.openActivity(context, deptInfo, KSHospitalListActivity.class);
                    }
                }
            };
        }
    }

    /**
     * Posts the department id as deptId to the count endpoint; the empty JsonHttpResponseHandler
     * means neither success nor failure is handled here.
     */
    private void addReadNum(String keshiId){
        RequestParams params = new RequestParams();
        params.put("deptId", keshiId);
        KSHttp.post("/app/keshi/addnum.htm", params, new JsonHttpResponseHandler() {});
    }

    private class ViewHolder {
        private ImageView icon;
        private TextView name;
        private TextView askNum;
        private TextView readNum;
        private Button circle;
        private TextView askDoc;
        private TextView findHos;
    }
}
