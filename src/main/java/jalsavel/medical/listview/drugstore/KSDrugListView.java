/*
 * Runs a paged drug search in a single expanded group. initData stores the query criteria and
 * starts the first load. Refresh always requests page 1 and replaces the rows. Load-more requests
 * curPage + 1 and appends, but only while hasMore says rows remain. Each successful response
 * stores the server's total and page number in fields that hasMore and the next request read, then
 * shows or hides the footer. Every path ends the pull state through didFinish.
 */
package jalsavel.medical.listview.drugstore;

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
import jalsavel.medical.activity.drugstore.KSDrugDetailsActivity;
import jalsavel.medical.adapter.drugstore.KSDrugAdapter;
import jalsavel.medical.comm.KSHttp;
import jalsavel.medical.comm.KSJson;
import jalsavel.medical.comm.KSLog;
import jalsavel.medical.comm.KSStringUtil;
import jalsavel.medical.comm.KSUIUtil;
import jalsavel.medical.customui.KSToast;
import jalsavel.medical.listview.KSBaseListView;

import org.json.JSONObject;

/**
 * @description:药品--列表
 *
 */
public class KSDrugListView extends KSBaseListView implements ExpandableListView.OnChildClickListener, KSBaseListView.IXListViewListener{
	private static final String TAG = "药品--列表";
	private KSDrugAdapter adapter;
	/** 总条数 */
	private int totalSize;
	/** 当前 页 */
	private int curPage;
	/** 数据 */
	private Map<String, Object> data;
	/**
	 * This same list object sits in childs and is held by the adapter, so reloadData clears and
	 * appends to it in place.
	 */
	private List<Map<String, Object>> list;
	
	/**
	 * 
	 * @param context
	 * @param attrs
	 */
	public KSDrugListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setPullRefreshEnable(true);
		setPullLoadEnable(true);
		setXListViewListener(this);
		List<Map<String, Object>> groups = new ArrayList<Map<String, Object>>();
		Map<String, Object> group = new HashMap<String, Object>();
		groups.add(group);
		List<List<Map<String, Object>>> childs = new ArrayList<List<Map<String, Object>>>();
		list = new ArrayList<Map<String, Object>>();
		childs.add(list);
		adapter = new KSDrugAdapter(context,groups, childs);
		setAdapter(adapter);
		setOnChildClickListener(this);
		//展开默认组
		expandGroup(0);
	}
	
	/**
	 * 
	 * @Title:initData
	 * @Description:初始化-数据
	 * @param: 
	 * @return:void
	 * @throws
	 */
	public void initData(Map<String, Object> data) {
		this.data = data;
		firstLoad();
	}
	
	// 刷新
	@Override
	public void onRefresh() {
		requestHttp();
	}
	
	// 加载更多
	@Override
	public void onLoadMore() {
		// Example: with 20 rows loaded and a total of 25, hasMore is true and the next page is
		// requested.
		if(hasMore()){
			requestHttp(true);
		} else {
			KSToast.showNoMoreMessage(context);
			// didFinish is still called so the load-more indicator stops even though no request is
			// sent.
			didFinish();
		}
	}
	public boolean hasMore(){
		// Until the first successful response, totalSize is 0, so this returns false.
		return list.size() < totalSize;
	}
	
	public void requestHttp() {
		requestHttp(false);
	}
	
	/**
	 * 
	 * @Title:requestHttp
	 * @Description:请求 服务器
	 * @param:@param isLoadMore
	 * @return:void
	 * @throws
	 */
	public void requestHttp(final boolean isLoadMore) {
		// With no network the request is skipped, and didFinish resets the pull indicators.
		if (notNetwork(context)) {
			didFinish();
			return;
		}
		RequestParams params = new RequestParams();
		// When data is null, only curPage is sent.
		if (data != null) {
			String str = KSStringUtil.getString(data.get("query")); 
			params.put("query", str);
			params.put("typeId", KSStringUtil.getString(data.get("typeId")));
		}
		if(isLoadMore){
			// curPage is the page the server last reported. After page 2 has loaded, this sends
			// "3".
			params.put("curPage", KSStringUtil.getString(curPage + 1));
		} else {
			// A refresh always restarts at page 1, and reloadData then replaces the list instead
			// of appending.
			params.put("curPage", "1");
		}
		
		KSHttp.post("/app/drugs/query.htm", params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject jsonObj) {
				try {
					Map<String, Object> map = KSJson.toMap(jsonObj);
					int statusCode = KSStringUtil.getInt(map.get("statusCode"));
					if (statusCode == 8) { // 成功
						Map<String, Object> result = (Map<String, Object>)map.get("result");
						reloadData(result, isLoadMore);
					} else {
						// On a non-success status the list and the counters are left unchanged.
						KSToast.showErrorMessage(context,statusCode);
					}
					// This check also runs after an error status, using the totalSize from the
					// last successful response.
					if(hasMore()){
						showFooterView();
					} else {
						hideFooterView();
					}
				} catch (Exception e) {
					// Any parse or cast failure, such as a missing result map, is shown as a
					// generic failure. The finally block still ends the loading state.
					KSToast.showErrorMessage(context,context.getResources().getString(R.string.comm_failure));
					KSLog.printException(TAG, e);
				} finally {
					progressDialog.dismiss();
					didFinish();
				}
			}

			@Override
			public void onFailure(Throwable e, JSONObject jsonObj) {
				// The failure handlers only report and log. didFinish is left to onFinish.
				super.onFailure(e, jsonObj);
				KSToast.showErrorMessage(context,getResources().getString(R.string.comm_failure));
				KSLog.printException(TAG, e);
				progressDialog.dismiss();
			}

			@Override
			public void onFailure(Throwable e, String json) {
				super.onFailure(e, json);
				KSToast.showErrorMessage(context,getResources().getString(R.string.comm_failure));
				KSLog.printException(TAG, e);
				progressDialog.dismiss();
			}

			@Override
			public void onFinish() {
				// Dismisses the dialog and stops the pull indicators after either outcome.
				super.onFinish();
				progressDialog.dismiss();
				didFinish();
			}
		});
	}
	
	public void reloadData(Map<String, Object> result, boolean isLoadMore) {
		// Both counters are overwritten on every response and drive hasMore and the next page
		// number.
		totalSize = KSStringUtil.getInt(result.get("total"));
		curPage = KSStringUtil.getInt(result.get("curPage"));
		
		// If curPageDatas is absent, addAll throws, and onSuccess's catch reports it.
		List<Map<String, Object>> datas =(List<Map<String, Object>>)result.get("curPageDatas");
		// Example: a refresh with 20 rows replaces everything, while a later page of 20 appends to
		// give 40.
		if (!isLoadMore) {
			list.clear();
		}
		list.addAll(datas);
		adapter.notifyDataSetChanged();
		
		// Passes whether any rows exist after the update.
		checkData(list.size() > 0);
	}

	// 点击子项目事件
	@Override
	public boolean onChildClick(ExpandableListView elv, View container, int groupPosition, int childPosition, long id) {
		Map<String, Object> data = (Map<String, Object>) adapter.getChild(groupPosition, childPosition);
		KSLog.print(TAG+"===data:" + data);
		// The tapped row's map goes to the details activity unchanged.
		KSUIUtil.openActivity(context, data, KSDrugDetailsActivity.class);
		return false;
	}
}
