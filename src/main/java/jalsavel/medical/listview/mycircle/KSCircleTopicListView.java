/*
 * Shows a paged list of circle topics with pull-to-refresh and pull-to-load, queried with the
 * conditions held in `data`. requestHttp builds the parameters from data and asks for page 1 on
 * refresh or curPage+1 on load-more. reloadData saves the server's total and page number, then
 * replaces or appends that page in the list shared with the adapter. hasMore compares the loaded
 * row count with the total and controls both footer visibility and onLoadMore. initData or doQuery
 * must set data first, because requestHttp reads it without a null check.
 */
package jalsavel.medical.listview.mycircle;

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
import jalsavel.medical.activity.mycircle.KSCircleTopicDetailActivity;
import jalsavel.medical.adapter.KSBaseListAdapter;
import jalsavel.medical.adapter.mycircle.KSCircleTopicListAdapter;
import jalsavel.medical.comm.KSHttp;
import jalsavel.medical.comm.KSJson;
import jalsavel.medical.comm.KSLog;
import jalsavel.medical.comm.KSStringUtil;
import jalsavel.medical.comm.KSUIUtil;
import jalsavel.medical.customui.KSToast;
import jalsavel.medical.listview.KSBaseListView;

import org.json.JSONObject;

/**
 * <p>类说明:圈子话题列表</p>
 */
public class KSCircleTopicListView extends KSBaseListView implements ExpandableListView.OnChildClickListener,KSBaseListView.IXListViewListener{
	
	private static final String TAG = "圈子话题列表";
	
	/**
	 * Last page number the server reported; it is 0 until the first successful response.
	 */
	private int curPage;
	/**
	 * Server's total row count; while it is 0, hasMore is false.
	 */
	private int totalSize;
	private Map<String,Object> data;
	private List<Map<String,Object>> list;
	private KSBaseListAdapter adapter;
	
	
	public KSCircleTopicListView(Context context,AttributeSet attrs) {		
		super(context,attrs);
		
		setPullRefreshEnable(true);
		setPullLoadEnable(true);
		setXListViewListener(this);
		
		// One empty group map, so every topic is a child of group 0.
		List<Map<String,Object>>  groups = new ArrayList<Map<String,Object>>();
		Map<String,Object> group = new HashMap<String, Object>();
		groups.add(group);
		
		List<List<Map<String,Object>>> childs = new ArrayList<List<Map<String,Object>>>();
		// Shared with the adapter as group 0's children; reloadData changes it in place.
		list = new ArrayList<Map<String,Object>>();
		childs.add(list);
		
		adapter = new KSCircleTopicListAdapter(context, groups, childs);
		setAdapter(adapter);
		
		setOnChildClickListener(this);
		
		expandGroup(0);
	}
	
	/**
	 * 下拉刷新
	 */
	public void onRefresh() {
		requestHttp();
	}

	/**
	 * 上拉加载
	 */
	public void onLoadMore() {
		// When every row is loaded, a no-more message is shown and loading ends without a request.
		if(hasMore()) {
			requestHttp(true);
		} else {
			KSToast.showNoMoreMessage(context);
			didFinish();
		}
	}
	
	/**
	 * 列表中是否还有更多的数据
	 * @return boolean
	 */
	public boolean hasMore() {
		// With 20 of 45 rows loaded this returns true; with 45 of 45 it returns false.
		return list.size() < totalSize;
	}
	
	/**
	 * 初始化数据
	 * @param data 查询的条件
	 */
	public void initData(Map<String,Object> data) {
		this.data = data;
		firstLoad();
	}
	
	/**
	 * Unlike initData, this shows the progress dialog itself and reloads page 1 with the new
	 * conditions.
	 */
	public void doQuery(Map<String,Object> data) {
		this.data = data;
		progressDialog.show();
		requestHttp();
	}
	
	/**
	 * 通过HTTP请求查询数据
	 */
	public void requestHttp() {
		requestHttp(false);
	}
	
	/**
	 * 通过HTTP请求查询数据
	 * @param isLoadMore 是否是加载更多
	 */
	public void requestHttp(final boolean isLoadMore) {
		// 检测网络
		if (notNetwork(context)) {
			// Closes the dialog that doQuery may have shown, because onFinish will not run without
			// a request.
			progressDialog.dismiss();
			didFinish();
			return;
		}
		
		RequestParams params = new RequestParams();
		String circleId = KSStringUtil.getString(data.get("groupId"));
		String searchWord = KSStringUtil.getString(data.get("query"));
		// A status of 0 means no status filter, so the parameter is left out, just as an empty
		// groupId or query is.
		int status = KSStringUtil.getInt(data.get("status"));
		if(KSStringUtil.isNotEmpty(circleId)) {
			params.put("groupId", circleId);
		}
		if(KSStringUtil.isNotEmpty(searchWord)) {
			params.put("query", searchWord);
		}
		
		if(status != 0) {
			params.put("status", status+"");
		}
		// sort is always sent, even when empty, and results are always in descending order.
		params.put("sort", KSStringUtil.getString(data.get("sort")));
		params.put("dir", "desc");
		
		if(isLoadMore) {
			// After page 2 has loaded, load-more asks for "3".
			params.put("curPage", KSStringUtil.getString(curPage+1));
		} else {
			params.put("curPage", "1");
		}
		
		// 发送Http请求
		KSHttp.post("/app/groups/querytopics.htm", params, new JsonHttpResponseHandler() {
			public void onSuccess(JSONObject object) {
				try {
					Map<String, Object> map = KSJson.toMap(object);
					int code = KSStringUtil.getInt(map.get("statusCode"));
					if (code == 8) {
						Map<String, Object> result = (Map<String,Object>) map.get("result");
						reloadData(result,isLoadMore);
					} else {
						KSToast.showErrorMessage(context, code);
					}
					
					//是否还有更多数据要显示
					if(hasMore()) {
						showFooterView();
					} else {
						hideFooterView();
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
				// onFinish follows success and failure alike, so the dialog and refresh state are
				// closed once per request.
				progressDialog.dismiss();
				didFinish();
			};
		});
	}
	
	public void reloadData(Map<String, Object> result,boolean isLoadMore) {
		// Page and total come from the response, so the next load-more follows the page the server
		// returned, not the page that was asked for.
		totalSize = KSStringUtil.getInt(result.get("total"));
		curPage = KSStringUtil.getInt(result.get("curPage"));
		
		List<Map<String, Object>> datas =  (List<Map<String, Object>>)result.get("curPageDatas");
		// A refresh replaces the rows; a load-more appends the new page after the existing ones.
		if (!isLoadMore){
			list.clear();
		}
		list.addAll(datas);
		adapter.notifyDataSetChanged();
		// Tells checkData whether the list has any rows after the update.
		checkData(list.size() > 0);
	}
	
	@Override
	public boolean onChildClick(ExpandableListView parent, View v,int groupPosition, int childPosition, long id) {
		// The whole row map is passed as the extras for the topic detail screen.
		Map<String,Object> obj = (Map<String,Object>)adapter.getChild(groupPosition, childPosition);
		KSUIUtil.openActivity(context, obj, KSCircleTopicDetailActivity.class);
		return false;
	}


}
