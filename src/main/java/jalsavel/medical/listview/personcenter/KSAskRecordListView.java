/*
 * Pages through question records fetched from the server and filtered by doctor or by user, as
 * chosen by the map given to initData. Pull-to-refresh requests page 1. Load-more requests the
 * page after the last one received, but only while fewer rows are loaded than the server's total.
 * A response with status 8 replaces the rows on refresh or appends them on load-more, and the
 * footer is shown only while more remain. initData must come before any request, because
 * requestHttp reads `data`.
 */
package jalsavel.medical.listview.personcenter;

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
import jalsavel.medical.activity.seekadvice.KSDoctorDetailActivity;
import jalsavel.medical.adapter.KSBaseListAdapter;
import jalsavel.medical.adapter.personcenter.KSAskRecordListAdapter;
import jalsavel.medical.comm.KSHttp;
import jalsavel.medical.comm.KSJson;
import jalsavel.medical.comm.KSLog;
import jalsavel.medical.comm.KSStringUtil;
import jalsavel.medical.comm.KSUIUtil;
import jalsavel.medical.customui.KSToast;
import jalsavel.medical.listview.KSBaseListView;

import org.json.JSONObject;

/**
 * 列表-提问记录
 */
public class KSAskRecordListView extends KSBaseListView implements ExpandableListView.OnChildClickListener, KSBaseListView.IXListViewListener {

	private final static String				TAG			= "个人中心-提问列表";

	/**
	 * Set by initData and read on every request and click. It supplies askMode, askModeId and an
	 * optional doctorInfo map.
	 */
	private Map<String, Object>				data;

	private List<Map<String, Object>>	list;

	private KSBaseListAdapter					adapter;

	/**
	 * Both are taken from the last successful response. For example, with totalSize 25 and 20 rows
	 * loaded, hasMore is true and load-more asks for curPage + 1.
	 */
	private int												curPage, totalSize;

	public KSAskRecordListView(Context context, AttributeSet attrs) {
		super(context, attrs);

		setPullRefreshEnable(true);
		setPullLoadEnable(true);
		setXListViewListener(this);

		List<Map<String, Object>> groups = new ArrayList<Map<String, Object>>();
		Map<String, Object> group;

		group = new HashMap<String, Object>();
		groups.add(group);

		List<List<Map<String, Object>>> childs = new ArrayList<List<Map<String, Object>>>();
		list = new ArrayList<Map<String, Object>>();
		childs.add(list);

		adapter = new KSAskRecordListAdapter(context, groups, childs);
		setAdapter(adapter);

		setOnChildClickListener(this);

		expandGroup(0);
	}

	public void onRefresh() {
		requestHttp();
	}

	public void onLoadMore() {

		// With nothing left, a toast is shown and didFinish ends the pending load-more state
		// without any request.
		if (hasMore()) {
			requestHttp(true);
		} else {
			KSToast.showNoMoreMessage(context);
			didFinish();
		}
	}

	public boolean hasMore() {
		// Before the first response totalSize is 0, so this is false.
		return list.size() < totalSize;
	}

	public void initData(Map<String, Object> data) {
		this.data = data;

		firstLoad();
	}

	public void requestHttp() {
		requestHttp(false);
	}

	public void requestHttp(final boolean isLoadMore) {
		// Without a network, the refresh or load state is ended at once and nothing is sent.
		if (notNetwork(context)) {
			didFinish();
			return;
		}

		RequestParams params = new RequestParams();

		// askMode 1 sends askModeId as docId and askMode 2 sends it as userId. Any other value
		// sends neither filter.
		int askMode = KSStringUtil.getInt(data.get("askMode"));
		String askModeId = KSStringUtil.getString(data.get("askModeId"));

		if (askMode == 1) {// 1表示向指定医生提问
			params.put("docId", askModeId);
		} else if (askMode == 2) {
			params.put("userId", askModeId);
		}
		// Sorting by questionId descending returns the newest questions first.
		params.put("sort", "questionId");
		params.put("dir", "desc");

		// If the last page received was 2, load-more requests "3". A refresh always restarts at
		// "1".
		if (isLoadMore) {
			params.put("curPage", KSStringUtil.getString(curPage + 1));
		} else {
			params.put("curPage", "1");
		}

		KSHttp.post("/app/ask/query.htm", params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject object) {

				try {
					Map<String, Object> map = KSJson.toMap(object);
					int code = KSStringUtil.getInt(map.get("statusCode"));
					// Only status code 8 counts as success; other codes go to showErrorMessage.
					// The footer check below runs in both cases.
					if (code == 8) {
						@SuppressWarnings("unchecked")
						Map<String, Object> result = (Map<String, Object>) map.get("result");
						// The result map must hold total, curPage and curPageDatas; reloadData
						// reads all three.
						reloadData(result, isLoadMore);
					} else {
						KSToast.showErrorMessage(context, code);
					}
					// 如果有更多，则显示，否则不显示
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
			public void onFailure(Throwable e, JSONObject obj) {
				super.onFailure(e, obj);
				KSToast.showErrorMessage(context, context.getResources().getString(R.string.comm_failure));
				KSLog.printException(TAG, e);
			}

			@Override
			public void onFailure(Throwable e, String string) {
				super.onFailure(e, string);
				KSToast.showErrorMessage(context, context.getResources().getString(R.string.comm_failure));
				KSLog.printException(TAG, e);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// onFinish runs after success or failure alike. It dismisses the progress dialog
				// and ends the refresh or load state.
				progressDialog.dismiss();
				didFinish();
			}
		});
	}

	@SuppressWarnings("unchecked")
	public void reloadData(Map<String, Object> result, boolean isLoadMore) {
		totalSize = KSStringUtil.getInt(result.get("total"));
		curPage = KSStringUtil.getInt(result.get("curPage"));

		List<Map<String, Object>> datas = (List<Map<String, Object>>) result.get("curPageDatas");

		// Each item gets a copy of askMode from `data`, so the row maps carry it into the adapter
		// and the detail screen.
		for (Map<String, Object> item : datas) {
			item.put("askMode", data.get("askMode"));
		}

		// A refresh replaces the rows, while load-more appends the new page after the existing
		// ones.
		if (!isLoadMore) {
			list.clear();
		}
		list.addAll(datas);

		adapter.notifyDataSetChanged();

		checkData(list.size() > 0);
	}

	@SuppressWarnings("unchecked")
	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		Map<String, Object> obj = (Map<String, Object>) adapter.getChild(groupPosition, childPosition);

		// doctorInfo is put into the row's own map, which the adapter still holds, so it stays on
		// that item after the click.
		Map<String, Object> docInfo = (Map<String, Object>) data.get("doctorInfo");
		if (docInfo != null) {
			obj.put("doctorInfo", docInfo);
		}

		KSUIUtil.openActivity(context, obj, KSDoctorDetailActivity.class);
		return false;
	}
}
