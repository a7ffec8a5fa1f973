/*
 * Shows the drug type tree as an expandable list. One request with no parameters returns the
 * types; each type becomes a group holding its typeName, and its subTypes list becomes that
 * group's children. Every reload replaces all data and expands every group, and a collapsed group
 * is expanded again at once, so groups stay open. The pinned header is built with canTouch false,
 * so tapping it does nothing. Tapping a child opens KSDrugActivity with that child's map.
 */
package jalsavel.medical.listview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;

import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jalsavel.medical.R;
import jalsavel.medical.activity.drugstore.KSDrugActivity;
import jalsavel.medical.adapter.drugstore.KSDrugstoreListAdapter;
import jalsavel.medical.comm.KSHttp;
import jalsavel.medical.comm.KSJson;
import jalsavel.medical.comm.KSLog;
import jalsavel.medical.comm.KSStringUtil;
import jalsavel.medical.comm.KSUIUtil;
import jalsavel.medical.customui.KSToast;

import org.json.JSONObject;

public class KSDrugstoreListView<V> extends KSBaseExpandListView implements ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupCollapseListener,KSBaseListView.IXListViewListener{
	
	private static final String TAG = "药品库 ---列表";
	
	private List<Map<String, Object>> groups;
	
	private List<List<Map<String, Object>>> childs;
	
	private KSDrugstoreListAdapter adapter;
	
	public KSDrugstoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setPullRefreshEnable(true);
		setXListViewListener(this);
		groups = new ArrayList<Map<String,Object>>();
		childs = new ArrayList<List<Map<String,Object>>>();
		// headerView is set before setAdapter, which passes the adapter to it.
		headerView = new HeaderView(this, R.layout.listitem_expandheader, false);
		// The adapter shares the groups and childs lists, so reloadData fills them in place and
		// then notifies.
		adapter = new KSDrugstoreListAdapter(context, groups, childs);
		setAdapter(adapter);
		setOnChildClickListener(this);
		setOnGroupCollapseListener(this);
	}
	
	public void initData(){
		firstLoad();
	}
	
	@Override
	public void onRefresh(){
		requestHttp();
	}
	
	@Override
	public void onLoadMore(){
		// reloadData does not read isLoadMore, so load more rebuilds the whole list just like a
		// refresh.
		requestHttp(true);
	}
	
	private void requestHttp(){
		requestHttp(false);
	}
	
	private void requestHttp(final boolean isLoadMore) {
		if(notNetwork(context)){
			didFinish();
		}else{
			KSHttp.post("/app/drugs/querytypetree.htm", null, new JsonHttpResponseHandler(){
				
				public void onSuccess(JSONObject result) {
					try{
						Map<String, Object> responseMap = KSJson.toMap(result);
						int statusCode = KSStringUtil.getInt(responseMap.get("statusCode"));
						// Only a statusCode of 8 leads to reloadData; any other code is shown
						// through KSToast.
						if(statusCode == 8){
							List<Map<String, Object>> curPageDatas = (ArrayList<Map<String,Object>>)responseMap.get("result");
							reloadData(curPageDatas, isLoadMore);
						}else{
							KSToast.showErrorMessage(context, statusCode);
						}
					}catch(Exception e){
						KSToast.showErrorMessage(context, context.getResources().getString(R.string.comm_failure));
						KSLog.printException(TAG, e);
					}finally{
						progressDialog.dismiss();
						didFinish();
					}
				}
				
				public void onFailure(Throwable e, String string) {
					super.onFailure(e, string);
					KSToast.showErrorMessage(context, context.getString(R.string.comm_failure));
					KSLog.printException(TAG, e);
				}
				
				// Runs after a failure as well, ending the dialog and the refresh state.
				public void onFinish() {
					super.onFinish();
					progressDialog.dismiss();
					didFinish();
				}
				
			});
		}
	}
	
	private void reloadData(List<Map<String, Object>> curPageDatas, boolean isLoadMore) {
		groups.clear();
		childs.clear();
		for(Map<String, Object> map : curPageDatas){
			String typeName = KSStringUtil.getString(map.get("typeName"));
			// subTypes is used as the child list itself, not copied.
			List<Map<String, Object>> subTypes = (ArrayList<Map<String,Object>>)map.get("subTypes");
			Map<String, Object> group = new HashMap<String, Object>();
			group.put("typeName", typeName);
			groups.add(group);
			childs.add(subTypes);
		}
		
		for (int i = 0; i < groups.size(); i++) {
			expandGroup(i);
			// onGroupClick toggles each group's recorded status, which matches the expansion when
			// every status starts at 0.
			headerView.onGroupClick(i);
		}
		
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		@SuppressWarnings("unchecked")
		Map<String, Object> child = (Map<String, Object>)adapter.getChild(groupPosition, childPosition);
		KSUIUtil.openActivity(context, child, KSDrugActivity.class);
		return false;
	}
	
	@Override
	public void onGroupCollapse(int groupPosition) {
		// Expanding in the collapse callback undoes every collapse.
		expandGroup(groupPosition);
	}
	
	@SuppressLint("WrongCall")
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Unlike the base class, this override only places the header and does not call
		// super.onScroll; exceptions are dropped.
		try {
			Long flatPos = getExpandableListPosition(firstVisibleItem);
			int groupposition = ExpandableListView.getPackedPositionGroup(flatPos);
			int childposition = ExpandableListView.getPackedPositionChild(flatPos);
			headerView.onLayout(groupposition, childposition);
		} catch (Exception e) {
		}
	}
	
}
