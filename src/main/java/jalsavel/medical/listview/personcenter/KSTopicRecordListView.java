/*
 * Lists the current user's topics, sorted by topicId descending, as child rows of one expanded
 * group in a pull-to-refresh list that pages through server results. The constructor wires the
 * adapter to the list field and calls firstLoad itself, so no setup call follows construction.
 * Refresh and load-more go through requestHttp, whose success handler passes each page to
 * reloadData to replace or extend the list. Tapping a row opens the topic detail screen with the
 * user's info added to that row's map.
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
import jalsavel.medical.local.KSLocalMemory;

import org.json.JSONObject;

/**
 * 个人中心-我的提问列表View
 * 
 */
public class KSTopicRecordListView extends KSBaseListView implements
		ExpandableListView.OnChildClickListener, KSBaseListView.IXListViewListener {

	private final static String TAG = "个人中心-提问列表";
	private int totalSize;// 提问总记录数
	private int curPage;// 提问记录当前页码
	/**
	 * Shared with the adapter as the only child list, so rows are changed in place and followed by
	 * notifyDataSetChanged.
	 */
	private List<Map<String, Object>> list;
	private KSBaseListAdapter adapter;

	public KSTopicRecordListView(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.setPullRefreshEnable(true);
		this.setPullLoadEnable(true);
		this.setXListViewListener(this);

		// One empty group map heads the list, and its only child list is the list field, so every
		// topic row sits in group 0.
		List<Map<String, Object>> groups = new ArrayList<Map<String, Object>>();
		Map<String, Object> group = new HashMap<String, Object>();
		groups.add(group);

		List<List<Map<String, Object>>> childs = new ArrayList<List<Map<String, Object>>>();
		list = new ArrayList<Map<String, Object>>();
		childs.add(list);

		adapter = new KSCircleUserListAdapter(context, groups, childs);

		this.setAdapter(adapter);

		this.setOnChildClickListener(this);
		this.expandGroup(0);

		this.firstLoad();
	}

	@Override
	public void onRefresh() {
		this.requestHttp();
	}

	@Override
	public void onLoadMore() {
		// hasMore compares loaded rows with the server total; e.g. 15 loaded of 15 shows the
		// no-more toast and calls didFinish instead of requesting another page.
		if (hasMore()) {
			this.requestHttp(true);
		} else {
			KSToast.showNoMoreMessage(context);
			this.didFinish();
		}
	}

	/**
	 * 是否可加载更多
	 */
	public boolean hasMore() {
		return list.size() < totalSize;
	}

	public void requestHttp() {
		this.requestHttp(false);
	}

	/**
	 * 请求服务器
	 */
	public void requestHttp(final boolean isLoadMore) {
		if (notNetwork(context)) {
			this.didFinish();
		} else {
			RequestParams params = new RequestParams();
			params.put("userId", KSLocalMemory.getInstance().getUserId());
			params.put("sort", "topicId");
			params.put("dir", "desc");
			// Load-more asks for the page after the one the server last reported; e.g. curPage 1
			// sends "2". A refresh always restarts at page 1.
			if (isLoadMore) {
				params.put("curPage",
						KSStringUtil.getString(this.curPage + 1));
			} else {
				params.put("curPage", "1");
			}

			KSHttp.post("/app/groups/querytopics.htm", params,
					new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(JSONObject object) {
							try {
								Map<String, Object> map = KSJson.toMap(object);
								int code = KSStringUtil.getInt(map
										.get("statusCode"));
								// Only status 8 passes the page to reloadData; other codes show an
								// error and keep the current rows.
								if (code == 8) {
									Map<String, Object> result = (Map<String, Object>) map
											.get("result");
									reloadData(result, isLoadMore);
								} else {
									KSToast.showErrorMessage(
											KSTopicRecordListView.this.context,
											code);
								}

								// Runs after either branch, so the footer follows the current list
								// size and totalSize even after a server error.
								if (hasMore()) {
									showFooterView();
								} else {
									hideFooterView();
								}
							} catch (Exception e) {
								KSToast.showErrorMessage(
										KSTopicRecordListView.this.context,
										context.getResources().getString(
												R.string.comm_failure));
								KSLog.printException(TAG, e);
							}
						}

						@Override
						public void onFailure(Throwable e, JSONObject obj) {
							super.onFailure(e, obj);
							KSToast.showErrorMessage(
									KSTopicRecordListView.this.context,
									context.getString(R.string.comm_failure));
							KSLog.printException(TAG, e);
						}

						@Override
						public void onFailure(Throwable e, String responseString) {
							super.onFailure(e, responseString);
							KSToast.showErrorMessage(
									KSTopicRecordListView.this.context,
									context.getString(R.string.comm_failure));
							KSLog.printException(TAG, e);
						}

						@Override
						public void onFinish() {
							super.onFinish();
							// onFinish follows both success and failure, so the dialog is
							// dismissed and didFinish called on every completed request.
							progressDialog.dismiss();
							didFinish();
						}
					});
		}
	}

	@SuppressWarnings("unchecked")
	public void reloadData(Map<String, Object> result, boolean isLoadMore) {
		// Both counters come from the response, so the next load-more page and hasMore follow the
		// server.
		totalSize = KSStringUtil.getInt(result.get("total"));
		curPage = KSStringUtil.getInt(result.get("curPage"));

		List<Map<String, Object>> curPageDatas = (List<Map<String, Object>>) result
				.get("curPageDatas");

		// A refresh replaces the rows while load-more appends, so reloading page 1 does not repeat
		// earlier rows.
		if (!isLoadMore) {
			list.clear();//清除原数据
		}
		list.addAll(curPageDatas);
		adapter.notifyDataSetChanged();

		checkData(list.size() > 0);
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {

		Map<String, Object> obj = (Map<String, Object>) adapter.getChild(
				groupPosition, childPosition);
		// Writes into the adapter's own row map, so the userInfo entry stays on that row after the
		// detail screen is opened.
		obj.put("userInfo", KSLocalMemory.getInstance().getUserInfo());
		KSUIUtil.openActivity(context, obj, KSCircleTopicDetailActivity.class);
		
		return false;
	}
}
