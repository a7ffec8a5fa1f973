/*
 * Shows a paged list of assay and check items in one always-expanded group, fetched from
 * /app/assays/query.htm either by free-text query or by type. initData binds the activity's
 * horizontal button row and runs the first query. Each response goes through reloadData, which may
 * add sub-type buttons, replaces or appends rows, and updates totalSize and curPage, the values
 * hasMore and load-more depend on. Choosing a sub-type button writes its type into data and
 * reloads page one. Tapping an item opens the detail activity with that item's map.
 */
package jalsavel.medical.listview.assay;

import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jalsavel.medical.R;
import jalsavel.medical.activity.assaycheck.KSAssayCheckActivity;
import jalsavel.medical.activity.assaycheck.KSAssayCheckDetailsActivity;
import jalsavel.medical.adapter.KSAssayCheckAdapter;
import jalsavel.medical.comm.KSHttp;
import jalsavel.medical.comm.KSJson;
import jalsavel.medical.comm.KSLog;
import jalsavel.medical.comm.KSStringUtil;
import jalsavel.medical.comm.KSUIUtil;
import jalsavel.medical.customui.KSToast;
import jalsavel.medical.listview.KSBaseListView;

import org.json.JSONObject;

public class KSAssayCheckListView extends KSBaseListView implements ExpandableListView.OnChildClickListener,KSBaseListView.IXListViewListener{
	private static final String TAG = "化验检查--列表" ;
	private Map<String,Object> data ;
	private LinearLayout hLay ;
	private HorizontalScrollView hSView ;
	private List<Map<String,Object>> list ;
	private KSAssayCheckAdapter adapter ;
	private int totalSize ;
	private int curPage ;
	private Button slBtn ;

	public KSAssayCheckListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setPullRefreshEnable(true);
		this.setPullLoadEnable(true);
		this.setXListViewListener(this);
		
		// A single empty group whose only child list is `list`; the adapter reads that list
		// directly, so clearing or appending to it and then notifying changes the rows shown.
		List<Map<String, Object>> groups = new ArrayList<Map<String,Object>>();
		Map<String,Object> group = new HashMap<String, Object>() ;
		groups.add(group) ;
		List<List<Map<String, Object>>> childs = new ArrayList<List<Map<String,Object>>>();
		
		list = new ArrayList<Map<String,Object>>() ;
		childs.add(list) ;
		
		adapter = new KSAssayCheckAdapter(context,groups,childs);
		this.setAdapter(adapter);
		this.setOnChildClickListener(this);
		expandGroup(0) ;
	}
	
	/**
	 * Sets data, hSView and hLay, which requestHttp and reloadData read, and only then runs the
	 * first query.
	 */
	public void initData(KSAssayCheckActivity assayCheckActivity,Map<String,Object> data){
		this.data = data ;
		hSView = (HorizontalScrollView) assayCheckActivity.findViewById(R.id.hSView) ;
		hLay = (LinearLayout) assayCheckActivity.findViewById(R.id.hLay) ;
		this.doQuery() ;
	}

	@Override
	public void onRefresh() {
		requestHttp() ;
	}

	@Override
	public void onLoadMore() {
		// Example: with a server total of 25 and 20 rows loaded, the next page is requested; at 25
		// of 25 the no-more toast is shown and loading stops.
		if (this.hasMore()) {
			requestHttp(true) ;
		}else{
			KSToast.showNoMoreMessage(context) ;
			didFinish() ;
		}
	}

	public boolean hasMore(){
		return list.size() < totalSize ;
	}

	private void doQuery(){
		// When notNetwork reports no connection nothing is sent; the progress dialog is shown only
		// on this first query path.
		if (!this.notNetwork(context)) {
			progressDialog.show();
			requestHttp() ;
		}
	}

	public void requestHttp(){
		requestHttp(false) ;
	}

	public void requestHttp(final boolean isLoadMore){
		RequestParams params = new RequestParams();

		if (data != null) {
			String query = KSStringUtil.getString(data.get("query")) ;
			// A non-empty query takes precedence; typeName and typeId are sent only when it is
			// empty.
			if (KSStringUtil.isNotEmpty(query)) {
				params.put("query", KSStringUtil.getString(data.get("query")));
			}else{
				params.put("typeName", KSStringUtil.getString(data.get("typeName")));
				params.put("typeId", KSStringUtil.getString(data.get("typeId")));
			}
		}
		if(isLoadMore){
			// curPage holds the last page the server reported, so load-more asks for the next one,
			// while a refresh always restarts at page 1.
			params.put("curPage", KSStringUtil.getString(curPage+1));
		}else{
			params.put("curPage", "1");
		}

		KSHttp.post("/app/assays/query.htm", params, new JsonHttpResponseHandler() { 
			@Override
			public void onSuccess(JSONObject object) {
				try {
					Map<String,Object> map = KSJson.toMap(object);
					int code =  KSStringUtil.getInt(map.get("statusCode"));
					// Status code 8 is handled as success; any other code is shown as an error,
					// and the footer is still set from the previous counts.
					if (code == 8) {
						Map<String,Object> result = (Map<String,Object>) map.get("result") ;
						reloadData(result, isLoadMore);
					}else {
						KSToast.showErrorMessage(context, code) ;
					}
					if (hasMore()) {
						showFooterView() ;
					}else {
						hideFooterView() ;
					}
				}catch (Exception e) {
					KSToast.showErrorMessage(context, context.getResources().getString(R.string.comm_failure)) ;
					KSLog.printException(TAG, e);
				}finally{
					progressDialog.dismiss();
					didFinish() ;
				}
			}

			@Override
			public void onFailure(Throwable e, JSONObject obj) {
				super.onFailure(e, obj);
				KSToast.showErrorMessage(context, context.getString(R.string.comm_failure)) ;
				KSLog.printException(TAG, e) ;
				progressDialog.dismiss();
			}
			@Override
			public void onFailure(Throwable e, String message) {
				super.onFailure(e, message);
				KSToast.showErrorMessage(context, context.getString(R.string.comm_failure)) ;
				KSLog.printException(TAG, e) ;
				progressDialog.dismiss();
			}
			@Override
			public void onFinish() {
				super.onFinish();
				progressDialog.dismiss();
				didFinish() ;
			}
		}) ;
	}

	public void reloadData(Map<String,Object> result,boolean isLoadMore){
		List<Map<String,Object>> subTypesMap = (ArrayList<Map<String,Object>>)result.get("subTypes");
		//重新加载 化验方法
		Button firstBtn = null;
		// Sub-type buttons are only added once, on the first fresh load that brings them. Without
		// sub-types (a later page, or a sub-type's own list), the row's visibility is left unchanged.
		if(subTypesMap != null && subTypesMap.size()>=1){
			hSView.setVisibility(View.VISIBLE);
			if (!isLoadMore && hLay.getChildCount() == 0) {
				for (Map<String, Object> map : subTypesMap) {
					Button btn = addButton(map);
					if(firstBtn == null){
						firstBtn = btn;
					}
				}
				// Selecting the first button also calls requestHttp, so a fresh load that brings
				// sub-types is followed by a page-one request for the first sub-type.
				if (firstBtn != null) {
					selectionBtn(firstBtn);
				}
			}
		}
		
		Map<String, Object> data = (Map<String, Object>) result.get("data");
		// The server's total and page number drive hasMore and the next load-more page.
		totalSize = KSStringUtil.getInt(data.get("total"));
		curPage = KSStringUtil.getInt(data.get("curPage"));
		List<Map<String, Object>> datas = (List<Map<String, Object>>) data.get("curPageDatas");
		// A refresh replaces the rows, while load-more appends the new page after the existing
		// ones.
		if (!isLoadMore) {
			list.clear() ;
		}
		list.addAll(datas) ;
		KSLog.print(TAG+"  totalSize: "+totalSize+" list.size: "+list.size()+"  curPage: "+curPage) ;
		adapter.notifyDataSetChanged() ;
		// checkData is told whether any row is present after the update.
		checkData(list.size() >0) ;
	}

	private Button addButton(Map<String,Object> map){
		Button btn = new Button(context);
		btn.setTag(map);
		btn.setTextSize(14) ;
		btn.setTextColor(getResources().getColor(R.color.black));
		String name = KSStringUtil.getString(map.get("typeName"));
		btn.setText(name);
		btn.setBackgroundResource(0);
		btn.setPadding(KSUIUtil.dip2px(context, 8), 0, KSUIUtil.dip2px(context, 8), 0);
		TextPaint paint = btn.getPaint();
		// Width is the measured text plus 16dp, covering the 8dp padding on each side; for
		// example, text measuring 40px at density 2 gives 40 + 32 = 72px.
		int len = (int) paint.measureText(name) +KSUIUtil.dip2px(context, 16);
		btn.setLayoutParams(new LinearLayout.LayoutParams(len,LinearLayout.LayoutParams.MATCH_PARENT));
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v instanceof Button) {
					selectionBtn((Button)v);
				}
			}
		});
		hLay.addView(btn);
		return btn;
	}

	private void selectionBtn(Button btn){
		// Clearing the previous button's background keeps only one button highlighted.
		if (slBtn != null) {
			slBtn.setBackgroundResource(0);
		}
		slBtn = btn;
		btn.setBackgroundResource(R.drawable.assay_tabbg_selected);

		Map<String,Object> map = (HashMap<String,Object>)btn.getTag();
		// Writes into the shared data map, so later refreshes and load-more pages also use this
		// sub-type.
		data.put("typeId", map.get("typeId"));
		data.put("typeName", map.get("typeName"));
		// Always a fresh request, which clears the list and restarts at page 1.
		requestHttp() ;
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		Map<String,Object> data = (Map<String, Object>) adapter.getChild(groupPosition, childPosition) ;
		KSLog.print(TAG+"===data:"+data);
		KSUIUtil.openActivity(context, data, KSAssayCheckDetailsActivity.class) ;
		return false;
	}
}
