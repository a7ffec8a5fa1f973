/*
 * Shows the top departments from the server in one always-open group, and stores the full
 * department list in KSLocalMemory. Refresh and the first load run requestHttp, which posts with
 * no parameters and passes a successful result map to reloadData. Load-more and child taps do
 * nothing beyond returning.
 */
package jalsavel.medical.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ExpandableListView;

import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jalsavel.medical.R;
import jalsavel.medical.adapter.KSBaseListAdapter;
import jalsavel.medical.adapter.KSSeekAdviceListAdapter;
import jalsavel.medical.comm.KSHttp;
import jalsavel.medical.comm.KSJson;
import jalsavel.medical.comm.KSLog;
import jalsavel.medical.comm.KSStringUtil;
import jalsavel.medical.customui.KSToast;
import jalsavel.medical.local.KSLocalMemory;

import org.json.JSONObject;

/**
 * 疾病咨询
 *
 */
public class KSSeekAdviceListView extends KSBaseListView implements ExpandableListView.OnChildClickListener,
		KSBaseListView.IXListViewListener{
	private static final String TAG = "疾病咨询列表";
	/**
	 * Children of the single group. The adapter holds this instance, so it is refilled in place.
	 */
	private List<Map<String,Object>> list;
	private KSBaseListAdapter adapter;
	
	public KSSeekAdviceListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setPullRefreshEnable(true);
		setXListViewListener(this);
		List<Map<String,Object>> groups=new ArrayList<Map<String,Object>>();
		Map<String,Object> group=new HashMap<String,Object>();
		groups.add(group);
		List<List<Map<String,Object>>> childs=new ArrayList<List<Map<String,Object>>>();
		list=new ArrayList<Map<String,Object>>();
		childs.add(list);
		adapter=new KSSeekAdviceListAdapter(context,groups, childs);
		setAdapter(adapter);
		setOnChildClickListener(this);
		expandGroup(0);
		firstLoad(1000);
	}

	@Override
	public void onRefresh() {
		// 从服务器上刷新数据的方法
		requestHttp();
	}

	@Override
	public void onLoadMore() {
		
	}
	
	
	public void requestHttp(){
		//网络不可用
		if(notNetwork(context)){
			didFinish();
			return;
		}
		KSHttp.post("/app/keshi/queryall.htm", null , new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject object) {
				try {
					Map<String,Object> map=KSJson.toMap(object);
					int code=KSStringUtil.getInt(map.get("statusCode"));
					// A statusCode of 8 counts as success; here the result is a map holding both
					// department lists.
					if(code==8){
						Map<String,Object> result=(Map<String, Object>) map.get("result");
						reloadData(result);
					}else{
						KSToast.showErrorMessage(context, code);
					}
				} catch (Exception e) {
					KSToast.showErrorMessage(context, context.getResources().getString(R.string.comm_failure));
					KSLog.printException(TAG, e);
				}
			};
			@Override
			public void onFailure(Throwable e, JSONObject obj) {
				super.onFailure(e, obj);
				KSToast.showErrorMessage(context, context.getString(R.string.comm_failure));
				KSLog.printException(TAG, e);
			}
			@Override
			public void onFailure(Throwable e, String string) {
				super.onFailure(e, string);
				KSToast.showErrorMessage(context, context.getString(R.string.comm_failure));
				KSLog.printException(TAG, e);
			}
			@Override
			public void onFinish() {
				// Runs after either outcome to dismiss the dialog and call didFinish.
				super.onFinish();
				progressDialog.dismiss();
				didFinish();
			}
		});
	}
	
	public void reloadData(Map<String,Object> result){
		// Both keys are expected in result: allDepts is only stored, and topDepts alone is shown.
		// A missing topDepts makes addAll throw, which onSuccess turns into the failure toast.
		List<Map<String,Object>> allDepts=(List<Map<String,Object>>)result.get("allDepts");
		List<Map<String,Object>> topDepts=(List<Map<String,Object>>)result.get("topDepts");
		KSLocalMemory.getInstance().setAllDepts(allDepts);
		list.clear();
		list.addAll(topDepts);
		adapter.notifyDataSetChanged();
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		return false;
	}
	
	
	
	
}
