/*
 * Shows one category of the user's favourites as the child rows of a single expanded group in a
 * pull-to-refresh list that pages through server results. initData must run first: it stores the
 * request map and reads the category code that every later switch keys on. Refresh and load-more
 * both go through requestHttp, whose success handler passes each server page to reloadData, which
 * builds a display label per item and replaces or extends the list the adapter reads. A tap opens
 * the detail screen for the category; a long press asks for confirmation, then posts a removal and
 * drops the row once the server accepts it.
 */
package jalsavel.medical.listview.personcenter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jalsavel.medical.R;
import jalsavel.medical.activity.assaycheck.KSAssayCheckDetailsActivity;
import jalsavel.medical.activity.drugstore.KSDrugDetailsActivity;
import jalsavel.medical.activity.healthtip.KSHealthTipDetailsActivity;
import jalsavel.medical.activity.mycircle.KSCircleTopicDetailActivity;
import jalsavel.medical.activity.seekadvice.KSDoctorInfoActivity;
import jalsavel.medical.activity.seekadvice.KSHospitalDetailActivity;
import jalsavel.medical.activity.seekbaike.KSBaikeDetailsActivity;
import jalsavel.medical.adapter.KSBaseListAdapter;
import jalsavel.medical.adapter.personcenter.KSFavoursListAdapter;
import jalsavel.medical.comm.KSFileUtil;
import jalsavel.medical.comm.KSHttp;
import jalsavel.medical.comm.KSJson;
import jalsavel.medical.comm.KSLog;
import jalsavel.medical.comm.KSStringUtil;
import jalsavel.medical.comm.KSUIUtil;
import jalsavel.medical.customui.KSAlertDialog;
import jalsavel.medical.customui.KSToast;
import jalsavel.medical.listview.KSBaseListView;
import jalsavel.medical.local.KSLocalMemory;

import org.json.JSONObject;

/**
 * 个人中心-我的收藏结果列表View
 */
public class KSFavoursResultListView extends KSBaseListView implements
		ExpandableListView.OnChildClickListener,
		AdapterView.OnItemLongClickListener, KSBaseListView.IXListViewListener {

	private final static String TAG = "个人中心-我的收藏结果列表";
	private int favourType;// 收藏数据类型 1：话题，2：百科，3：药品，4：化验检测，5：医院，6：医生，7：健康小贴士
	private int totalSize;// 收藏总记录数
	private int curPage;// 收藏记录当前页码
	/**
	 * Shared with the adapter as the only child list, so rows are changed in place and followed by
	 * notifyDataSetChanged.
	 */
	private List<Map<String, Object>> list;
	private KSBaseListAdapter adapter;

	/**
	 * Map passed to initData; requestHttp reads collectType from it again on every request, so
	 * initData has to run before any refresh or load-more.
	 */
	private Map<String, Object> data;

	public KSFavoursResultListView(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.setPullRefreshEnable(true);
		this.setPullLoadEnable(true);
		this.setXListViewListener(this);

		// One empty group map heads the list, and its only child list is the list field, so group
		// 0 holds every favourite row.
		List<Map<String, Object>> groups = new ArrayList<Map<String, Object>>();
		Map<String, Object> group = new HashMap<String, Object>();
		groups.add(group);

		List<List<Map<String, Object>>> childs = new ArrayList<List<Map<String, Object>>>();
		list = new ArrayList<Map<String, Object>>();
		childs.add(list);

		adapter = new KSFavoursListAdapter(context, groups, childs);

		this.setAdapter(adapter);

		this.setOnChildClickListener(this);
		this.setOnItemLongClickListener(this);
		this.expandGroup(0);
	}

	@Override
	public void onRefresh() {
		this.requestHttp();
	}

	@Override
	public void onLoadMore() {
		// hasMore compares loaded rows with the server total; e.g. with 20 of 20 loaded, a pull
		// shows the no-more toast and calls didFinish instead of requesting another page.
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
		// totalSize starts at 0, so this is false until a response has set it.
		return list.size() < totalSize;
	}

	public void initData(Map<String, Object> data) {
		this.data = data;
		// Parsed once here; reloadData, onChildClick and doDisFavour all switch on this value.
		this.favourType = KSStringUtil.getInt(data.get("collectType"));

		firstLoad();
	}

	public void requestHttp() {
		this.requestHttp(false);
	}

	/**
	 * 请求服务器
	 */
	public void requestHttp(final boolean isLoadMore) {
		// With no network, didFinish is still called, the same call onFinish makes after a
		// request.
		if (notNetwork(context)) {
			this.didFinish();
		} else {
			RequestParams params = new RequestParams();
			params.put("userId", KSLocalMemory.getInstance().getUserId());
			params.put("typeId",
					KSStringUtil.getString(data.get("collectType")));

			// Load-more asks for the page after the one the server last reported in reloadData;
			// e.g. curPage 2 sends "3". A refresh restarts at page 1.
			if (isLoadMore) {
				params.put("curPage",
						KSStringUtil.getString(this.curPage + 1));
			} else {
				params.put("curPage", "1");
			}

			KSHttp.post("/app/appuser/querycollect.htm", params,
					new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(JSONObject object) {
							try {
								Map<String, Object> map = KSJson.toMap(object);
								int code = KSStringUtil.getInt(map
										.get("statusCode"));
								// Only status 8 passes the page to reloadData; any other code is
								// shown as an error and the list is left as it was.
								if (code == 8) {
									Map<String, Object> result = (Map<String, Object>) map
											.get("result");
									reloadData(result, isLoadMore);
								} else {
									KSToast.showErrorMessage(
											KSFavoursResultListView.this.context,
											code);
								}

								// Runs after either branch, so the footer follows the current list
								// size and totalSize even when the server reported an error.
								if (hasMore()) {
									showFooterView();
								} else {
									hideFooterView();
								}
							} catch (Exception e) {
								KSToast.showErrorMessage(
										KSFavoursResultListView.this.context,
										context.getResources().getString(
												R.string.comm_failure));
								KSLog.printException(TAG, e);
							}
						}

						@Override
						public void onFailure(Throwable e, JSONObject obj) {
							super.onFailure(e, obj);
							KSToast.showErrorMessage(
									KSFavoursResultListView.this.context,
									context.getResources().getString(
											R.string.comm_failure));
							KSLog.printException(TAG, e);
						}

						@Override
						public void onFailure(Throwable e, String responseString) {
							super.onFailure(e, responseString);
							KSToast.showErrorMessage(
									KSFavoursResultListView.this.context,
									context.getResources().getString(
											R.string.comm_failure));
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
		// Both counters come from the response rather than local counting, so the next load-more
		// page and hasMore follow the server.
		totalSize = KSStringUtil.getInt(result.get("total"));
		curPage = KSStringUtil.getInt(result.get("curPage"));

		List<Map<String, Object>> curPageDatas = (List<Map<String, Object>>) result
				.get("curPageDatas");

		String value = "";
		// Each item gets a "data" entry with the label for the category: its name or title field,
		// or for doctors the name with the position in parentheses, e.g. docName "A" and position
		// "B" give "A(B)". An unmatched category leaves the label empty.
		for (Map<String, Object> item : curPageDatas) {
			value = "";
			switch (favourType) {
			case 1:
				value = KSStringUtil.getString(item.get("title"));
				break;
			case 2:
				value = KSStringUtil.getString(item.get("diseaseName"));
				break;
			case 3:
				value = KSStringUtil.getString(item.get("drugName"));
				break;
			case 4:
				value = KSStringUtil.getString(item.get("assayName"));
				break;
			case 5:
				value = KSStringUtil.getString(item.get("hospName"));
				break;
			case 6:
				value = KSStringUtil.getString(item.get("docName"))
						+ "("
						+ KSStringUtil.getString(item.get("position"))
						+ ")";
				break;
			case 7:
				value = KSStringUtil.getString(item.get("tipTitle"));
				break;
			}
			item.put("data", value);
		}

		// A refresh replaces the rows while load-more appends, so reloading page 1 does not repeat
		// earlier rows.
		if (!isLoadMore) {
			list.clear();//清除原数据
		}
		list.addAll(curPageDatas);
		adapter.notifyDataSetChanged();

		// Passes whether any rows exist after the merge.
		checkData(list.size() > 0);
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {

		Map<String, Object> obj = (Map<String, Object>) adapter.getChild(
				groupPosition, childPosition);

		// The tapped row's whole map is handed to the detail screen for the category; returning
		// false leaves the click unconsumed.
		switch (favourType) {
		case 1:
			KSUIUtil.openActivity(context, obj, KSCircleTopicDetailActivity.class);
			break;
		case 2:
			KSUIUtil.openActivity(context, obj, KSBaikeDetailsActivity.class);
			break;
		case 3:
			KSUIUtil.openActivity(context, obj, KSDrugDetailsActivity.class);
			break;
		case 4:
			KSUIUtil.openActivity(context, obj,
					KSAssayCheckDetailsActivity.class);
			break;
		case 5:
			KSUIUtil.openActivity(context, obj, KSHospitalDetailActivity.class);
			break;
		case 6:
			KSUIUtil.openActivity(context, obj, KSDoctorInfoActivity.class);
			break;
		case 7:
			KSUIUtil.openActivity(context, obj,
					KSHealthTipDetailsActivity.class);
			break;
		}
		return false;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> viewGroup, View view,
			int position, long id) {

		// The row index is read from the view's position tag rather than the position argument,
		// and is looked up in group 0, the only group.
		int index = KSStringUtil.getInt(view.getTag(R.id.position));
		final Map<String, Object> item = (Map<String, Object>) adapter.getChild(
				0, index);

		new KSAlertDialog(context, context.getString(R.string.comm_alert),
				context.getString(R.string.alert_disfavour)) {

			@Override
			public void ok() {
				// The removal starts only when the dialog's ok is pressed; the dialog's own ok
				// runs afterwards.
				doDisFavour(item);
				super.ok();
			}
		};
		return false;
	}

	private void doDisFavour(final Map<String, Object> item) {
		if (notNetwork(context)) {
			return;
		}

		// Each category keeps its id under a different key; an unmatched category sends an empty
		// id.
		String idd = "";
		switch (favourType) {
		case 1:
			idd = KSStringUtil.getString(item.get("topicId"));
			break;
		case 2:
			idd = KSStringUtil.getString(item.get("diseaseId"));
			break;
		case 3:
			idd = KSStringUtil.getString(item.get("drugId"));
			break;
		case 4:
			idd = KSStringUtil.getString(item.get("assayId"));
			break;
		case 5:
			idd = KSStringUtil.getString(item.get("hospId"));
			break;
		case 6:
			idd = KSStringUtil.getString(item.get("docId"));
			break;
		case 7:
			idd = KSStringUtil.getString(item.get("tipId"));
			break;
		}

		// Held in a final local so the response handler can pass the same id to the local-memory
		// removal.
		final String favourId = idd;
		RequestParams params = new RequestParams();
		params.put("userId", KSLocalMemory.getInstance().getUserId());
		params.put("collectType", favourType + "");
		params.put("collectData", favourId);

		progressDialog.setMessage(context.getString(R.string.process_disfavour));
		progressDialog.show();

		KSHttp.post("/app/appuser/deletecollect.htm", params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(JSONObject object) {
						try {
							Map<String, Object> map = KSJson.toMap(object);
							int code = KSStringUtil.getInt(map
									.get("statusCode"));
							// On status 8 the favourite is removed from local memory, then the row
							// map captured at long-press time is removed from the shared list;
							// other codes leave both untouched.
							if (code == 8) {
								KSToast.showSuccessMessage(context,
										context.getString(R.string.success_disfavour));

								// 删除本地数据
								KSLocalMemory.getInstance().deleteUserFavour(
										favourType, favourId);
								
								//更新数据列表
								list.remove(item);
								adapter.notifyDataSetChanged();

							} else {
								KSToast.showErrorMessage(context, code);
							}
						} catch (Exception e) {
							KSToast.showErrorMessage(context,
									context.getString(R.string.comm_failure));
							KSLog.printException("取消收藏", e);
						}
					}

					@Override
					public void onFailure(Throwable e, JSONObject obj) {
						super.onFailure(e, obj);
						KSToast.showErrorMessage(context,
								context.getString(R.string.comm_failure));
						KSLog.printException("取消收藏", e);
					}

					@Override
					public void onFailure(Throwable e, String responseString) {
						super.onFailure(e, responseString);
						KSToast.showErrorMessage(context,
								context.getString(R.string.comm_failure));
						KSLog.printException("取消收藏", e);
					}

					@Override
					public void onFinish() {
						super.onFinish();
						progressDialog.dismiss();
						KSFileUtil.deleteUploadFile();
					}
				});
	}
}
