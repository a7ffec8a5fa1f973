/*
 * Shows a pull-to-refresh expandable list with one always-open group, whose children are the
 * circles returned by the groups query endpoint. The child list `list` is the same object the
 * adapter was built with, so reloadData changes it in place and then notifies the adapter. The
 * stored "circlesId" value is parsed twice: beginCircles keeps the ids as read at construction,
 * and endCircles is the list passed to the adapter and used for filtering. isDataChange sorts and
 * compares the two lists and saves endCircles when they differ. getChangeData returns the loaded
 * circles whose ids are in endCircles.
 */
package jalsavel.medical.listview.mycircle;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ExpandableListView;

import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jalsavel.medical.R;
import jalsavel.medical.activity.mycircle.KSCircleTopicListActivity;
import jalsavel.medical.adapter.mycircle.KSCircleMoreListAdapter;
import jalsavel.medical.comm.KSHttp;
import jalsavel.medical.comm.KSJson;
import jalsavel.medical.comm.KSLog;
import jalsavel.medical.comm.KSSharedPrefers;
import jalsavel.medical.comm.KSStringUtil;
import jalsavel.medical.comm.KSUIUtil;
import jalsavel.medical.customui.KSAutoScrollTextView;
import jalsavel.medical.customui.KSToast;
import jalsavel.medical.listview.KSBaseListView;

import org.json.JSONObject;

/**
 * 更多圈子
 */
public class KSCircleMoreListView extends KSBaseListView implements ExpandableListView.OnChildClickListener,KSBaseListView.IXListViewListener{
   
	private static final String TAG = "更多圈子列表";
	
	private List<Map<String,Object>> list;
	private KSCircleMoreListAdapter adapter;
	/**
	 * beginCircles is read only by isDataChange; it is the baseline that endCircles is compared
	 * with.
	 */
	private List<String> beginCircles;
	/**
	 * Passed to the adapter, compared in isDataChange, and used as the filter in getChangeData.
	 */
	private List<String> endCircles;
	
	public KSCircleMoreListView(Context context,AttributeSet attrs) {		
		super(context,attrs);
		
		setPullRefreshEnable(true);
		setXListViewListener(this);
		
		// A single empty group map gives the adapter exactly one group, so every circle is a child
		// of group 0.
		List<Map<String,Object>>  groups = new ArrayList<Map<String,Object>>();
		Map<String,Object> group = new HashMap<String, Object>();
		groups.add(group);
		
		List<List<Map<String,Object>>> childs = new ArrayList<List<Map<String,Object>>>();
		// The adapter holds this exact list as group 0's children, so later code must clear and
		// refill it rather than assign a new list.
		list = new ArrayList<Map<String,Object>>();
		childs.add(list);
		
		String s = KSSharedPrefers.getValue(context, "circlesId", "");
		beginCircles = KSStringUtil.string2List(s);
		endCircles = KSStringUtil.string2List(s);
		adapter = new KSCircleMoreListAdapter(context, groups, childs,endCircles);
		setAdapter(adapter);
		
		setOnChildClickListener(this);
		
		// Group 0 is expanded at once so the children show without the user tapping a group
		// header.
		expandGroup(0);
	}
	
	/**
	 * 下拉刷新
	 */
	public void onRefresh() {
		// A refresh repeats the whole unpaged query; onLoadMore does nothing because all circles
		// arrive in one response.
		requestHttp();
	}

	/**
	 * 上拉加载
	 */
	public void onLoadMore() {
		
	}
	
	/**
	 * 初始化数据
	 */
	public void initData() {
		firstLoad();
	}
	/**
	 * 通过HTTP请求查询数据
	 */
	public void requestHttp() {
		// 检测网络
		if (notNetwork(context)) {
			// When offline, no request is sent, but didFinish still runs so the pull-to-refresh
			// state is ended.
			didFinish();
			return;
		}
		
		// 发送Http请求
		KSHttp.post("/app/groups/querygroups.htm", null, new JsonHttpResponseHandler() {
			public void onSuccess(JSONObject object) {
				try {
					Map<String, Object> map = KSJson.toMap(object);
					int code = KSStringUtil.getInt(map.get("statusCode"));
					// statusCode 8 is treated as success; any other code is passed as a number to
					// showErrorMessage.
					if (code == 8) {
						// If "result" is not a list, the cast fails and the catch below shows the
						// generic failure message.
						List<Map<String, Object>> result = (List<Map<String,Object>>) map.get("result");
						reloadData(result);
					} else {
						KSToast.showErrorMessage(context, code);
					}
				} catch (Exception e) {
					KSToast.showErrorMessage(context, context.getResources().getString(R.string.comm_failure));
					KSLog.printException(TAG, e);
				}				
			};
			public void onFailure(Throwable e, org.json.JSONObject errorResponse) {
				super.onFailure(e, errorResponse);
				KSToast.showErrorMessage(context, context.getResources().getString(R.string.comm_failure));
				KSLog.printException(TAG, e);
			};
			
			public void onFailure(Throwable e, String errorResponse) {
				super.onFailure(e, errorResponse);
				KSToast.showErrorMessage(context, context.getResources().getString(R.string.comm_failure));
				KSLog.printException(TAG, e);
			};
			
			public void onFinish() {
				super.onFinish();
				// onFinish follows both success and failure, so the dialog is closed and the
				// refresh ended once per request.
				progressDialog.dismiss();
				didFinish();
			};
		});
	}
	
	public void reloadData(List<Map<String, Object>> result) {
		// Clearing and refilling the shared list replaces all rows while keeping the adapter's
		// reference valid.
		list.clear();
		list.addAll(result);
		
		// The adapter's auto-scroll text views are stopped before the rows are rebound with new
		// data.
		clearAutoScroll();
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * 清空自动滚动组件
	 */
	public void clearAutoScroll() {
		List<KSAutoScrollTextView> autos = adapter.getAutoTexts();
		for(KSAutoScrollTextView auto:autos) {
			auto.cancle();
		}
		
		// Timer.purge removes the cancelled tasks from the shared timer's queue.
		KSStringUtil.getTimer().purge();
	}
	
	/** 子列表点击事件 */
	public boolean onChildClick(ExpandableListView parent, View v,int groupPosition, int childPosition, long id) {
		// Only groupId and groupName are passed to the topic list screen; returning false leaves
		// the click unconsumed.
		Map<String, Object> item = (Map<String, Object>)adapter.getChild(groupPosition, childPosition);
		Map<String,Object> obj = new HashMap<String, Object>();
		obj.put("groupId", item.get("groupId"));
		obj.put("groupName", item.get("groupName"));
		KSUIUtil.openActivity(context, obj, KSCircleTopicListActivity.class);
		return false;
	}

	/**
	 * 判断数据是否有改变
	 * @return boolean
	 */
	public boolean isDataChange() {
		//对数据进行排序
		Collections.sort(beginCircles,new Comparator<String>() {
			public int compare(String o1, String o2) {
				return Integer.valueOf(o1)-Integer.valueOf(o2);
			}
		});
		Collections.sort(endCircles,new Comparator<String>() {
			public int compare(String o1, String o2) {
				return Integer.valueOf(o1)-Integer.valueOf(o2);
			}
		});
		
		boolean isChange = false;
		// Sorting first makes the comparison ignore order: ["3","12"] and ["12","3"] both become
		// ["3","12"], so nothing is saved and false is returned.
		if(!beginCircles.equals(endCircles)) {
			isChange = true;
			KSSharedPrefers.putValue(context, "circlesId", KSStringUtil.list2String(endCircles));
		} 
		return isChange;
	}
	
	public List<Map<String,Object>> getChangeData() {
		
		List<Map<String,Object>> result = new ArrayList<Map<String,Object>>();
		// Keeps the loaded circles in server order. Ids in endCircles that were not loaded do not
		// appear in the result.
		for(Map<String,Object> data:list) {
			String circleId = KSStringUtil.getString(data.get("groupId"));
			if(endCircles.contains(circleId)) {
				result.add(data);
			}
		}
		return result;
	}
	
}
