/*
 * Shows a paged list of health tips inside an expandable list with one fixed, always expanded
 * group, whose child list is the list field. A refresh asks for page 1 and replaces the items,
 * while load more asks for the page after the last one received and appends. Optional query and
 * typeId filters come from the map given to initData. Each successful answer stores the total
 * count and current page, and the footer shows only while fewer items are loaded than the total.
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
import jalsavel.medical.activity.healthtip.KSHealthTipDetailsActivity;
import jalsavel.medical.adapter.KSHealthTipListAdapter;
import jalsavel.medical.comm.KSHttp;
import jalsavel.medical.comm.KSJson;
import jalsavel.medical.comm.KSLog;
import jalsavel.medical.comm.KSStringUtil;
import jalsavel.medical.comm.KSUIUtil;
import jalsavel.medical.customui.KSToast;

import org.json.JSONObject;

public class KSHealthTipListView extends KSBaseListView implements ExpandableListView.OnChildClickListener,KSBaseListView.IXListViewListener{
	
    private static final String TAG = "健康贴士列表";
	
	private KSHealthTipListAdapter adapter;
	
	private List<Map<String, Object>> list;
	
	private Map<String, Object> data;
	
	private int curPage;
	
	private int totalSize;
	
	public KSHealthTipListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setPullRefreshEnable(true);
		setPullLoadEnable(true);
		setXListViewListener(this);
		// The single empty group exists only to hold list as its children.
		List<Map<String, Object>> groups = new ArrayList<Map<String,Object>>();
		Map<String, Object> group = new HashMap<String, Object>();
		groups.add(group);
		List<List<Map<String, Object>>> childs = new ArrayList<List<Map<String,Object>>>();
		list = new ArrayList<Map<String,Object>>();
		childs.add(list);
		adapter = new KSHealthTipListAdapter(context, groups, childs);
		setAdapter(adapter);
		setOnChildClickListener(this);
		// Only group 0 exists, so expanding it once shows every item.
		expandGroup(0);
	}

	public void initData(Map<String, Object> data){
		this.data = data;
		firstLoad();
	}
	
	@Override
	public void onRefresh(){
		requestHttp();
	}
	
	@Override
	public void onLoadMore(){
		if(hasMore()){
			requestHttp(true);
		}else{
			KSToast.showNoMoreMessage(context);
			didFinish();
		}
	}
	
	/**
	 * Example: with 20 items loaded and a total of 25 this returns true; with 25 of 25 it returns
	 * false.
	 */
	public boolean hasMore(){
		return list.size() < totalSize;
	}
	
	public void requestHttp(){
		requestHttp(false);
	}
	
	public void requestHttp(final boolean isLoadMore) {
		if(notNetwork(context)){
			didFinish();
		}else{
			RequestParams params = new RequestParams();
			// With no data map, no query or typeId is sent.
			if(data!=null){
				String query = KSStringUtil.getString(data.get("query"));
				params.put("query", query);
				params.put("typeId", KSStringUtil.getString(data.get("typeId")));
			}
			if(isLoadMore){
				// Example: after page 2 was received, load more asks for page 3.
				params.put("curPage", KSStringUtil.getString(curPage+1));
			}else{
				params.put("curPage", "1");
			}
			KSHttp.post("/app/healthtip/query.htm", params, new JsonHttpResponseHandler(){

				public void onSuccess(JSONObject result) {
					try{
						Map<String, Object> responseMap = KSJson.toMap(result);
						int statusCode = KSStringUtil.getInt(responseMap.get("statusCode"));
						if(statusCode == 8){
							Map<String, Object> map = (Map)responseMap.get("result");
							reloadData(map, isLoadMore);
						}else{
							KSToast.showErrorMessage(context, statusCode);
						}
						// The footer is updated even when the status code is not 8, using the
						// count and total from the last good answer.
						if(hasMore()){
							showFooterView();
						}else{
							hideFooterView();
						}
					}catch(Exception e){
						KSToast.showErrorMessage(context, context.getResources().getString(R.string.comm_failure));
						KSLog.printException(TAG, e);
					}finally{
						progressDialog.dismiss();
						didFinish();
					}
				}
				
				// A failure with a JSON body also dismisses the dialog here, and onFinish
				// dismisses it again.
				public void onFailure(Throwable error,JSONObject errorResponse) {
					super.onFailure(error, errorResponse);
					KSToast.showErrorMessage(context, context.getString(R.string.comm_failure));
					KSLog.printException(TAG, error);
					progressDialog.dismiss();
				}
				
				public void onFailure(Throwable error,String errorResponse) {
					super.onFailure(error, errorResponse);
					KSToast.showErrorMessage(context, context.getString(R.string.comm_failure));
					KSLog.printException(TAG, error);
				}
				
				public void onFinish() {
					super.onFinish();
					progressDialog.dismiss();
					didFinish();
				}
				
			});
		}
	}

	public void reloadData(Map<String, Object> map, boolean isLoadMore) {
		// total and curPage are taken from each answer, so page numbers follow the server.
		totalSize = KSStringUtil.getInt(map.get("total"));
		curPage = KSStringUtil.getInt(map.get("curPage"));
		List<Map<String, Object>> curPageDatas = (List<Map<String, Object>>)map.get("curPageDatas");
		if(!isLoadMore){
			list.clear();
		}
		// list is shared with the adapter, so adding here and then notifying updates the rows.
		list.addAll(curPageDatas);
		adapter.notifyDataSetChanged();
		// Passes whether any item is loaded.
		checkData(list.size()>0);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		Map<String, Object> data = (Map<String, Object>)adapter.getChild(groupPosition, childPosition);
		KSLog.print(TAG + "===data:"+data);
		KSUIUtil.openActivity(context, data, KSHealthTipDetailsActivity.class);
		return false;
	}
	
}
