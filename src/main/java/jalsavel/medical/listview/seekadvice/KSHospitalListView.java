/*
 * Searches hospitals page by page and shows each hospital map as a group row. A request sends
 * deptName as module, city, the query word and the current location. Refresh sends page "1" and
 * load-more sends curPage + 1. reloadData either replaces or extends the groups list, which is
 * shared with the adapter. onGroupExpand keeps at most one group open through curIndex, and
 * getDatas exposes the live rows.
 */
package jalsavel.medical.listview.seekadvice;

import android.content.Context;
import android.location.Location;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jalsavel.medical.R;
import jalsavel.medical.adapter.KSBaseListAdapter;
import jalsavel.medical.adapter.seekadvice.KSHospitalListAdapter;
import jalsavel.medical.comm.KSHttp;
import jalsavel.medical.comm.KSJson;
import jalsavel.medical.comm.KSLog;
import jalsavel.medical.comm.KSSharedPrefers;
import jalsavel.medical.comm.KSStringUtil;
import jalsavel.medical.customui.KSToast;
import jalsavel.medical.listview.KSBaseListView;
import jalsavel.medical.local.KSLocalMemory;

import org.json.JSONObject;

/**
 * 医院列表
 */
public class KSHospitalListView extends KSBaseListView implements ExpandableListView.OnGroupExpandListener,
		KSBaseListView.IXListViewListener {
	private static final String TAG = "找医院列表";
	private KSBaseListAdapter adapter;
	/**
	 * Server-reported total, compared with groups.size() in hasMore; it is 0 until the first
	 * success.
	 */
	private int totalSize;
	/**
	 * Last page number returned by the server; load-more requests the one after it.
	 */
	private int curPage;
	/**
	 * Index of the most recently expanded group; it starts at 0, and onGroupExpand reads it to
	 * close that group when another opens.
	 */
	private int curIndex;
	private Map<String, Object> data;
	/**
	 * Each hospital map from the server becomes one group.
	 */
	private List<Map<String, Object>> groups;
	/**
	 * This class only clears childs and never adds to it.
	 */
	private List<List<Map<String, Object>>> childs;

	/**
	 * Constructor
	 * 
	 * @param context
	 * @param attrs
	 */
	public KSHospitalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setPullRefreshEnable(true);
		setPullLoadEnable(true);
		setXListViewListener(this);

		groups = new ArrayList<Map<String, Object>>();
		childs = new ArrayList<List<Map<String, Object>>>();

		adapter = new KSHospitalListAdapter(context, groups, childs);
		setAdapter(adapter);
		setOnGroupExpandListener(this);
	}

	@Override
	public void onRefresh() {
		requestHttp();
	}

	@Override
	public void onLoadMore() {
		if (hasMore()) {
			requestHttp(true);
		} else {
			KSToast.showNoMoreMessage(context);
			didFinish();
		}
	}

	public boolean hasMore() {
		// Example: total 30 with 10 rows gives true, so a load-more sends the next page.
		return groups.size() < totalSize;
	}

	public void initData(Map<String, Object> data) {
		this.data = data;
		firstLoad();
	}

	/**
	 * 查询数据
	 * 
	 * @param data
	 */
	public void doQuery(Map<String, Object> data) {
		this.data = data;
		progressDialog.show();
		requestHttp();
	}

	/**
	 * 请求服务器数据
	 */
	public void requestHttp() {
		requestHttp(false);
	}

	/**
	 * 请求服务器数据
	 */
	public void requestHttp(final boolean isLoadMore) {
		if (notNetwork(context)) {
			progressDialog.dismiss();
			didFinish();
		} else {
			RequestParams params = new RequestParams();

			// With null data, only location and curPage are sent, with no city.
			if (data != null) {
				String keshi = KSStringUtil.getString(data.get("deptName"));
				String city = KSStringUtil.getString(data.get("city"));
				String searchWord = KSStringUtil.getString(data.get("query"));
				if (KSStringUtil.isEmpty(city)) {
					// A missing city falls back to the stored "location" preference, which
					// defaults to KSLocalMemory's city.
					city = KSSharedPrefers.getValue(context, "location", KSLocalMemory.getInstance().getCity());
				}
				params.put("city", city);
				// module and query are sent only when non-empty.
				if (KSStringUtil.isNotEmpty(keshi)) {
					params.put("module", keshi);
				}
				if (KSStringUtil.isNotEmpty(searchWord)) {
					params.put("query", searchWord);
				}
			}

			Location myLocation = KSLocalMemory.getInstance().getLocation();
			// Sent as "latitude,longitude", for example "31.2,121.5".
			params.put("location", myLocation.getLatitude() + "," + myLocation.getLongitude());

			if (isLoadMore) {
				params.put("curPage", KSStringUtil.getString(curPage + 1));
			} else {
				params.put("curPage", "1");
			}
			KSHttp.post("/app/hospital/query.htm", params, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(final JSONObject obj) {
					try {
						Map<String, Object> map = KSJson.toMap(obj);
						final int statusCode = KSStringUtil.getInt(map.get("statusCode"));
						// Only statusCode 8 updates the rows; any other code shows a toast and
						// keeps the current list.
						if (statusCode == 8) {
							Map<String, Object> result = (Map<String, Object>) map.get("result");
							reloadData(result, isLoadMore);
						} else {
							KSToast.showErrorMessage(context, statusCode);
						}
						// 还有更多数据
						if (hasMore()) {
							showFooterView();
						} else {
							hideFooterView();
						}
					} catch (Exception e) {
						KSToast.showErrorMessage(context, context.getResources().getString(R.string.comm_failure));
						KSLog.printException(TAG, e);
					}
				}

				@Override
				public void onFailure(Throwable error, JSONObject obj) {
					super.onFailure(error, obj);
					KSToast.showErrorMessage(context, context.getString(R.string.comm_failure));
					KSLog.printException(TAG, error);
				}

				@Override
				public void onFailure(Throwable error, String content) {
					super.onFailure(error, content);
					KSToast.showErrorMessage(context, context.getString(R.string.comm_failure));
					KSLog.printException(TAG, error);
				}

				@Override
				public void onFinish() {
					super.onFinish();
					progressDialog.dismiss();
					didFinish();
				}
			});

		}
	}

	/**
	 * 更新列表数据
	 * 
	 * @param result
	 * @param isLoadmore
	 */
	public void reloadData(Map<String, Object> result, boolean isLoadmore) {
		totalSize = KSStringUtil.getInt(result.get("total"));
		curPage = KSStringUtil.getInt(result.get("curPage"));
		List<Map<String, Object>> datas = (List<Map<String, Object>>) result.get("curPageDatas");
		if (!isLoadmore) {
			// A refresh empties both lists before the new page goes in; load-more keeps them and
			// appends.
			groups.clear();
			childs.clear();
		}
		for (Map<String, Object> data : datas) {
			groups.add(data);
		}
		// 收缩
		if (!isLoadmore) {
			// After a refresh every group is collapsed, so no new row opens in the expanded state
			// left at the same position.
			for (int i = 0; i < groups.size(); i++) {
				collapseGroup(i);
			}
		}
		adapter.notifyDataSetChanged();
		// Receives true when at least one hospital is in the list.
		checkData(groups.size() > 0);
	}

	/**
	 * Sets the if only one can be expand at a time, when one group is expand
	 * then other group will be collapse.
	 */
	@Override
	public void onGroupExpand(int groupPosition) {
		// Example: with group 2 open, expanding 5 collapses 2 and sets curIndex to 5. Expanding
		// the same index again skips the collapse.
		if (curIndex != groupPosition) {
			collapseGroup(curIndex);
		}
		curIndex = groupPosition;
	}

	public List<Map<String, Object>> getDatas() {
		// Returns the live list the adapter draws from, not a copy, so a caller's changes alter
		// the displayed rows.
		return groups;
	}
}
