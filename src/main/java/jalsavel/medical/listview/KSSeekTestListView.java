/*
 * Shows self-test items grouped by type in a multi-group expandable list, which can be filtered by
 * a search word without another request. requestHttp posts to the test query endpoint and caches a
 * successful result in results. reloadData rebuilds groups and childs from that result, optionally
 * keeping only tests whose name contains the word. refreshData reuses the cached answer for
 * searches, and onScroll tells the header view which group and child sit at the top.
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
import jalsavel.medical.activity.seektest.KSSeekTestDetailsActivity;
import jalsavel.medical.adapter.KSSeekTestListAdapter;
import jalsavel.medical.comm.KSHttp;
import jalsavel.medical.comm.KSJson;
import jalsavel.medical.comm.KSLog;
import jalsavel.medical.comm.KSStringUtil;
import jalsavel.medical.comm.KSUIUtil;
import jalsavel.medical.customui.KSToast;

import org.json.JSONObject;

/**
 * 疾病自测
 *
 * @param <V>
 */
public class KSSeekTestListView<V> extends KSBaseExpandListView implements ExpandableListView.OnChildClickListener,
		KSBaseListView.IXListViewListener{
	private static final String TAG = "疾病自测列表";
	private List<Map<String,Object>> groups;
	private List<List<Map<String,Object>>> childs;
	private KSSeekTestListAdapter adapter;
	/**
	 * True until the groups have been expanded once. refreshData sets it again so that a filtered
	 * result opens all its groups too.
	 */
	private boolean isFirstLoad=true;
	/**
	 * Last successful answer, kept so searches can filter it locally; it is null until a fetch
	 * succeeds.
	 */
	private List<Map<String,Object>> results;//网络返回的数据
	
	public KSSeekTestListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setPullRefreshEnable(true);
		setXListViewListener(this);
		groups = new ArrayList<Map<String, Object>>();
		childs = new ArrayList<List<Map<String, Object>>>();
		headerView=new HeaderView(this, R.layout.listitem_expandheader);
		adapter=new KSSeekTestListAdapter(context,groups, childs);
		setAdapter(adapter);
		setOnChildClickListener(this);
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
		KSHttp.post("/app/diseasetest/queryall.htm", null, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject object) {
				try {
					Map<String,Object> map=KSJson.toMap(object);
					int code=KSStringUtil.getInt(map.get("statusCode"));
					if(code==8){
						results=(List<Map<String,Object>>) map.get("result");
						reloadData(results,null);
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
	
	/**
	 * 重新加载数据
	 * @param result
	 */
	public void reloadData(List<Map<String,Object>> result,String searchWord){
		// Both lists are emptied and rebuilt on every call, and the adapter holds these same
		// instances.
		groups.clear();
		childs.clear();
		if(result!=null){
			for(Map<String,Object> data : result){
				String title=KSStringUtil.getString(data.get("typeName"));//标题
				List<Map<String,Object>> contentList=(List<Map<String,Object>>) data.get("diseaseTests");//内容
				//标题
				HashMap<String,Object> group=new HashMap<String,Object>();
				group.put("typeName", title);
				// A null or empty word shows every group with its original list. Otherwise
				// matching is a case-sensitive substring test on testName; for example, "blood"
				// keeps "blood sugar" but not "Blood test".
				if(searchWord!=null&&!"".equals(searchWord)){//搜索
					List<Map<String,Object>> showContentList=new ArrayList<Map<String,Object>>();//存放符合条件的内容数据
					for(Map<String,Object> map : contentList){
						String seekName=KSStringUtil.getString(map.get("testName"));//疾病名称
						if(seekName.contains(searchWord)){
							showContentList.add(map);
						}
					}
					// Types with no matching test are left out entirely rather than shown empty.
					if(showContentList.size()>0){//有内容的才显示
						groups.add(group);
						childs.add(showContentList);
					}
				}else{//重新加载
					groups.add(group);
					childs.add(contentList);
				}
			}
			// Every group is expanded and the header view is told of each one. The flag is then
			// cleared, so later reloads from pull-to-refresh leave expansion alone.
			if(isFirstLoad){
				for(int i=0;i<groups.size();i++){
					expandGroup(i);
					headerView.onGroupClick(i);
				}
				isFirstLoad=false;
			}
		}
		adapter.notifyDataSetChanged();
		// With a null result, such as a search before any fetch has succeeded, this runs on empty
		// groups and reports no data.
		checkData(groups.size()>0?true:false);
	}
	
	/**
	 * 刷新数据
	 */
	public void refreshData(String searchWord){
		isFirstLoad=true;
		reloadData(results,searchWord);
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		Map<String,Object> data=(Map<String, Object>) adapter.getChild(groupPosition, childPosition);
		KSUIUtil.openActivity(context, data, KSSeekTestDetailsActivity.class);
		return false;
	}

	/**
	 * 滚动事件监听
	 */
	@SuppressLint("WrongCall")
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// getPackedPositionChild gives -1 when the top row is a group header. Any exception from
		// the lookup or the header update is caught and ignored.
		try {
			//获取可见位置
			Long flatPos=getExpandableListPosition(firstVisibleItem);
			//获取组位置
			int groupPosition=getPackedPositionGroup(flatPos);
			//获取组下元素位置
			int childPosition=getPackedPositionChild(flatPos);
			headerView.onLayout(groupPosition,childPosition);
		} catch (Exception e) {}
	}
	
	
	
	
}
