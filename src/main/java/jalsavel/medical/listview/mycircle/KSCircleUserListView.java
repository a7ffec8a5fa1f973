/*
 * Shows a paged list of one user's topics. It calls the same topics endpoint as the circle topic
 * list, filtered by the userId in `data` and sorted by topicId in descending order. Refresh asks
 * for page 1 and replaces the rows; load-more asks for curPage+1 and appends them. reloadData
 * takes curPage and totalSize from the response, and hasMore compares them with the loaded row
 * count. initData must be called before any request, because requestHttp reads data directly.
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
import jalsavel.medical.adapter.mycircle.KSCircleUserListAdapter;
import jalsavel.medical.comm.KSHttp;
import jalsavel.medical.comm.KSJson;
import jalsavel.medical.comm.KSLog;
import jalsavel.medical.comm.KSStringUtil;
import jalsavel.medical.comm.KSUIUtil;
import jalsavel.medical.customui.KSToast;
import jalsavel.medical.listview.KSBaseListView;

import org.json.JSONObject;

/**
 * <p>类说明:用户话题列表</p>
 */
public class KSCircleUserListView extends KSBaseListView implements ExpandableListView.OnChildClickListener,KSBaseListView.IXListViewListener{
	
	private static final String TAG = "用户话题列表";
	
	/**
	 * Last page number the server reported; it is 0 until the first successful response.
	 */
	private int curPage;
	/**
	 * Server's total topic count; while it is 0, hasMore returns false.
	 */
	private int totalSize;
	private Map<String,Object> data;
	private List<Map<String,Object>> list;
	private KSBaseListAdapter adapter;
	
	
	public KSCircleUserListView(Context context,AttributeSet attrs) {		
		super(context,attrs);
		
		setPullRefreshEnable(true);
		setPullLoadEnable(true);
		setXListViewListener(this);
		
		List<Map<String,Object>>  groups = new ArrayList<Map<String,Object>>();
		Map<String,Object> group = new HashMap<String, Object>();
		groups.add(group);
		
		List<List<Map<String,Object>>> childs = new ArrayList<List<Map<String,Object>>>();
		// This list is the adapter's group 0 children, so it is cleared and refilled rather than
		// replaced.
		list = new ArrayList<Map<String,Object>>();
		childs.add(list);
		
		adapter = new KSCircleUserListAdapter(context, groups, childs);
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
		// With no rows left, the no-more message is shown and loading ends without a request.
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
		// With 10 of 10 topics loaded this returns false, which hides the footer and blocks
		// load-more.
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
			// Offline, only the refresh state is ended; no request is sent, so onFinish will not
			// run.
			didFinish();
			return;
		}
		
		RequestParams params = new RequestParams();
		String userId = KSStringUtil.getString(data.get("userId"));
		// userId is always sent, even when it is empty.
		params.put("userId", userId);
		params.put("sort", "topicId");
		params.put("dir", "desc");
		
		if(isLoadMore) {
			// After page 1 has loaded, load-more asks for "2".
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
					// statusCode 8 means success; other codes are shown as numeric errors and the
					// list stays unchanged.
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
			
			// Runs after success or failure and ends the dialog and the refresh state.
			public void onFinish() {
				super.onFinish();
				progressDialog.dismiss();
				didFinish();
			};
		});
	}
	
	public void reloadData(Map<String, Object> result,boolean isLoadMore) {
		// Total and page are taken from the response before the rows are merged, so hasMore sees
		// the new total.
		totalSize = KSStringUtil.getInt(result.get("total"));
		curPage = KSStringUtil.getInt(result.get("curPage"));
		
		List<Map<String, Object>> datas =  (List<Map<String, Object>>)result.get("curPageDatas");
		// A refresh clears the old rows first; a load-more keeps them and appends.
		if (!isLoadMore){
			list.clear();
		}
		list.addAll(datas);
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public boolean onChildClick(ExpandableListView parent, View v,int groupPosition, int childPosition, long id) {
		Map<String,Object> obj = (Map<String,Object>)adapter.getChild(groupPosition, childPosition);
		// The query conditions are put into the row under "userInfo" so the detail screen receives
		// them with the topic.
		obj.put("userInfo", data);
		KSUIUtil.openActivity(context, obj, KSCircleTopicDetailActivity.class);
		return false;
	}


}
