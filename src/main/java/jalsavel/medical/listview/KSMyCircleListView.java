/*
 * Shows the user's circles as the children of one always-open group, and opens a circle's topic
 * list on tap. Pull-to-refresh and the first load both run requestHttp, which posts to the circle
 * query endpoint and hands a successful result to reloadData. Load-more does nothing. The saved
 * circlesId preference links the runs: when it is empty, the ids from the answer are stored, and
 * when it is set, it is sent as the query.
 */
package jalsavel.medical.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ExpandableListView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jalsavel.medical.R;
import jalsavel.medical.activity.mycircle.KSCircleTopicListActivity;
import jalsavel.medical.adapter.KSMyCircleListAdapter;
import jalsavel.medical.comm.KSHttp;
import jalsavel.medical.comm.KSJson;
import jalsavel.medical.comm.KSLog;
import jalsavel.medical.comm.KSSharedPrefers;
import jalsavel.medical.comm.KSStringUtil;
import jalsavel.medical.comm.KSUIUtil;
import jalsavel.medical.customui.KSAutoScrollTextView;
import jalsavel.medical.customui.KSToast;

import org.json.JSONObject;

public class KSMyCircleListView extends KSBaseListView implements ExpandableListView.OnChildClickListener,
		KSBaseListView.IXListViewListener{
	private static final String TAG = "我的圈子列表";
	/**
	 * Children of the single group. The adapter was built around this instance, so it must be
	 * refilled in place and never replaced.
	 */
	private List<Map<String,Object>> list;
	private KSMyCircleListAdapter adapter;
	
	public KSMyCircleListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setPullRefreshEnable(true);
		setXListViewListener(this);
		List<Map<String,Object>> groups=new ArrayList<Map<String,Object>>();
		Map<String,Object> group=new HashMap<String,Object>();
		groups.add(group);
		List<List<Map<String,Object>>> childs=new ArrayList<List<Map<String,Object>>>();
		list=new ArrayList<Map<String,Object>>();
		childs.add(list);
		adapter=new KSMyCircleListAdapter(context,groups, childs);
		setAdapter(adapter);
		setOnChildClickListener(this);
		// Group 0 is the only group; it is opened here so its children show without a header tap.
		expandGroup(0);
		firstLoad();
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
		// An empty value means no ids have been saved yet. In that case params stays null and the
		// request goes out with no query field.
		String circles=KSSharedPrefers.getValue(context, "circlesId", "");
		RequestParams params=null;
		if(KSStringUtil.isNotEmpty(circles)){
			params=new RequestParams();
			params.put("query", circles);
		}
		KSHttp.post("/app/groups/queryusergroups.htm", params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject object) {
				try {
					Map<String,Object> map=KSJson.toMap(object);
					int code=KSStringUtil.getInt(map.get("statusCode"));
					// Only a statusCode of 8 counts as success; any other code goes to
					// KSToast.showErrorMessage.
					if(code==8){
						List<Map<String,Object>> result=(List<Map<String,Object>>) map.get("result");
						reloadData(result);
						// Ids are written back only when none were sent. For example, an answer
						// with groupIds 3 and 7 saves list2String of [3, 7]. An empty answer
						// stores an empty string, so the next refresh again sends no query.
						if(KSStringUtil.isEmpty(circles)){
							if(result.size()!=0){
								// This local list shadows the field list, which reloadData has
								// already filled.
								List<String> list=new ArrayList<String>();
								for(Map<String,Object> map1 : result){
									String circleId=KSStringUtil.getString(map1.get("groupId"));
									list.add(circleId);
								}
								KSSharedPrefers.putValue(context, "circlesId", KSStringUtil.list2String(list));
							}else{
								KSSharedPrefers.putValue(context, "circlesId", "");
							}
						}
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
				super.onFinish();
				progressDialog.dismiss();
				didFinish();
			}
		});
	}
	
	public void reloadData(List<Map<String,Object>> result){
		list.clear();
		list.addAll(result);
		clearAutoScroll();
		adapter.notifyDataSetChanged();
	}

	/**
	 * Cancels every auto-scroll text the adapter has handed out, then purges the shared timer from
	 * KSStringUtil, before the rows are rebuilt.
	 */
	public void clearAutoScroll(){
		List<KSAutoScrollTextView> autos=adapter.getAutoTexts();
		for(KSAutoScrollTextView auto : autos){
			auto.cancle();
		}
		KSStringUtil.getTimer().purge();
	}
	
	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		Map<String,Object> item=(Map<String, Object>) adapter.getChild(groupPosition, childPosition);
		// Only groupId and groupName go to the topic list screen, not the whole row. Returning
		// false leaves the click unconsumed.
		Map<String,Object> obj=new HashMap<String, Object>();
		obj.put("groupId", item.get("groupId"));
		obj.put("groupName", item.get("groupName"));
		KSUIUtil.openActivity(context, obj, KSCircleTopicListActivity.class);
		return false;
	}

	
	
	
}
