/*
 * Shows a paged list of evaluations for one doctor as the children of a single expanded group.
 * initData, doQuery and pull-to-refresh fetch page 1. Load-more fetches curPage + 1 only while
 * hasMore is true. Each successful reply stores the server's total and page number, then
 * reloadData either replaces or extends the shared list. The adapter reads that same list, so a
 * notify call is enough to redraw it.
 */
package jalsavel.medical.listview.seekadvice;

import android.content.Context;
import android.util.AttributeSet;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jalsavel.medical.R;
import jalsavel.medical.adapter.KSBaseListAdapter;
import jalsavel.medical.adapter.seekadvice.KSDoctorScoreListAdapter;
import jalsavel.medical.comm.KSHttp;
import jalsavel.medical.comm.KSJson;
import jalsavel.medical.comm.KSLog;
import jalsavel.medical.comm.KSStringUtil;
import jalsavel.medical.customui.KSToast;
import jalsavel.medical.listview.KSBaseListView;

import org.json.JSONObject;

/**
 * 医生评价详情列表
 */
public class KSDoctorScoreListView extends KSBaseListView implements KSBaseListView.IXListViewListener {
	private static final String TAG = "医生评价详情列表";
	private KSBaseListAdapter adapter;
	/**
	 * Server-reported total count, compared with list.size() in hasMore; it stays 0 until the
	 * first successful reply, so hasMore is false before then.
	 */
	private int totalSize;
	/**
	 * Page number echoed back by the server; load-more asks for the page after it.
	 */
	private int curPage;
	/**
	 * Query map set by initData or doQuery; requestHttp reads its "docId", so it must be set
	 * before any request is sent.
	 */
	private Map<String, Object> data;
	/**
	 * The same list object is handed to the adapter as group 0's children, so it is only cleared
	 * and filled in place, never reassigned.
	 */
	private List<Map<String, Object>> list;// 显示列表

	/**
	 * Constructor
	 * 
	 * @param context
	 * @param attrs
	 */
	public KSDoctorScoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setPullRefreshEnable(true);
		setPullLoadEnable(true);
		setXListViewListener(this);

		// One empty group holds every evaluation as its child; the constructor expands it
		// immediately.
		List<Map<String, Object>> groups = new ArrayList<Map<String, Object>>();
		Map<String, Object> group = new HashMap<String, Object>();
		groups.add(group);

		List<List<Map<String, Object>>> childs = new ArrayList<List<Map<String, Object>>>();
		list = new ArrayList<Map<String, Object>>();
		childs.add(list);

		adapter = new KSDoctorScoreListAdapter(context, groups, childs);
		setAdapter(adapter);
		expandGroup(0);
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
			// With nothing left, a notice is shown and didFinish ends the load-more state without
			// sending a request.
			KSToast.showNoMoreMessage(context);
			didFinish();
		}
	}

	public boolean hasMore() {
		// Example: total 25 with 20 rows loaded gives true; after the next page brings 5 more
		// rows, 25 < 25 gives false.
		return list.size() < totalSize;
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
		// Offline: the dialog is closed and the refresh or load ends without a request.
		if (notNetwork(context)) {
			progressDialog.dismiss();
			didFinish();
		} else {
			RequestParams params = new RequestParams();
			params.put("docId", KSStringUtil.getString(data.get("docId")));
			if (isLoadMore) {
				// Example: after page 2 is loaded, this sends "3".
				params.put("curPage", KSStringUtil.getString(curPage + 1));
			} else {
				// Any non-load-more request restarts at page 1, matching reloadData clearing the
				// list.
				params.put("curPage", "1");
			}
			params.put("sort", "evalId");
			params.put("dir", "desc");
			KSHttp.post("/app/appraisal/query.htm", params, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(final JSONObject obj) {
					try {
						Map<String, Object> map = KSJson.toMap(obj);
						final int statusCode = KSStringUtil.getInt(map.get("statusCode"));
						// Only statusCode 8 updates the list; any other code shows a toast and
						// leaves the rows as they were.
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
					// Runs after success or failure, so the dialog and the pull state are always
					// closed.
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
		// A refresh replaces the rows, while load-more appends the new page after them.
		if (!isLoadmore) {
			list.clear();
		}
		// A reply without curPageDatas makes addAll throw; onSuccess catches this and shows
		// comm_failure.
		list.addAll(datas);
		adapter.notifyDataSetChanged();
	}
}
