/*
 * Shows one hospital's details as an expandable list of four fixed groups, each holding a single
 * text child. initData stores a map that supplies hospId, and doQuery sends the request only when
 * online. A successful reply replaces hosInfo with the server result and passes it to the hosting
 * KSHospitalDetailActivity. reloadData then rebuilds the four children from the dept, route and
 * note fields, plus a block made from address, url and phone. The groups and childs lists are
 * shared with the adapter and only changed in place. headerView follows the group at the top as
 * the list scrolls.
 */
package jalsavel.medical.listview.seekadvice;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ExpandableListView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jalsavel.medical.R;
import jalsavel.medical.activity.seekadvice.KSHospitalDetailActivity;
import jalsavel.medical.adapter.KSBaseListAdapter;
import jalsavel.medical.adapter.KSDetailInfoAdapter;
import jalsavel.medical.comm.KSHttp;
import jalsavel.medical.comm.KSJson;
import jalsavel.medical.comm.KSLog;
import jalsavel.medical.comm.KSStringUtil;
import jalsavel.medical.customui.KSToast;
import jalsavel.medical.listview.HeaderView;
import jalsavel.medical.listview.KSBaseExpandListView;

import org.json.JSONObject;

/**
 * 医院详情界面ListView
 */
public class KSHospitalDetailListView<V> extends KSBaseExpandListView {
	private static final String TAG = "医院详情列表";
	/**
	 * Holds the map passed to initData, of which only hospId is read, until a successful reply
	 * replaces it with the server's full result.
	 */
	private Map<String, Object> hosInfo;
	/**
	 * Group order 0–3 must match the childs order and the child indexes used in reloadData.
	 */
	private List<Map<String, Object>> groups = new ArrayList<Map<String, Object>>();
	private List<List<Map<String, Object>>> childs = new ArrayList<List<Map<String, Object>>>();
	private KSBaseListAdapter adapter;

	public KSHospitalDetailListView(Context context, AttributeSet attrs) {
		super(context, attrs);

		Map<String, Object> group = new HashMap<String, Object>();
		group.put("title", context.getString(R.string.comm_keshi));
		Map<String, Object> group2 = new HashMap<String, Object>();
		group2.put("title", context.getString(R.string.comm_route));
		Map<String, Object> group3 = new HashMap<String, Object>();
		group3.put("title", context.getString(R.string.comm_hosintro));
		Map<String, Object> group4 = new HashMap<String, Object>();
		group4.put("title", context.getString(R.string.comm_other));

		groups.add(group);
		groups.add(group2);
		groups.add(group3);
		groups.add(group4);

		List<Map<String, Object>> child = new ArrayList<Map<String, Object>>();
		List<Map<String, Object>> child2 = new ArrayList<Map<String, Object>>();
		List<Map<String, Object>> child3 = new ArrayList<Map<String, Object>>();
		List<Map<String, Object>> child4 = new ArrayList<Map<String, Object>>();

		childs.add(child);
		childs.add(child2);
		childs.add(child3);
		childs.add(child4);

		// onScroll and reloadData both call headerView, so it must exist before the list scrolls
		// or data loads.
		headerView = new HeaderView(this, R.layout.listitem_expandheader);
		adapter = new KSDetailInfoAdapter(context, groups, childs);
		setAdapter(adapter);
	}

	/**
	 * 初始化数据
	 * 
	 * @param docInfo
	 */
	public void initData(Map<String, Object> docInfo) {
		// Only "hospId" is read from this map before the request replaces it.
		hosInfo = docInfo;
		doQuery();
	}

	/**
	 * 查询数据
	 */
	public void doQuery() {
		// When offline, no dialog is shown and no request is sent.
		if (!notNetwork(context)) {
			progressDialog.show();
			requestHttp();
		}
	}

	/**
	 * 请求服务器数据
	 */
	public void requestHttp() {
		RequestParams params = new RequestParams();
		String hosId = KSStringUtil.getString(hosInfo.get("hospId"));
		// Without a hospId the method closes the dialog and returns before any request is sent.
		if (KSStringUtil.isEmpty(hosId)) {
			progressDialog.dismiss();
			return;
		}
		params.put("hospId", hosId);
		KSHttp.post("/app/hospital/load.htm", params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(final JSONObject obj) {
				try {
					Map<String, Object> map = KSJson.toMap(obj);
					final int statusCode = KSStringUtil.getInt(map.get("statusCode"));
					if (statusCode == 8) {
						// The whole map is replaced, so later reads use the server's fields rather
						// than the ones passed to initData.
						hosInfo = (Map<String, Object>) map.get("result");
						reloadData();
					} else {
						KSToast.showErrorMessage(context, statusCode);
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

	/**
	 * 重新加载数据
	 */
	public void reloadData() {
		// 传递
		KSHospitalDetailActivity activity = (KSHospitalDetailActivity) context;
		// The cast above requires the view's context to be a KSHospitalDetailActivity. This runs
		// inside onSuccess, so a failed cast is caught there and shown as comm_failure. The
		// activity gets the map before the children are rebuilt.
		activity.setData(hosInfo);
		// All four child lists are cleared first, so repeated loads leave exactly one child per
		// group.
		childs.get(0).clear();
		childs.get(1).clear();
		childs.get(2).clear();
		childs.get(3).clear();

		String keshi = KSStringUtil.getString(hosInfo.get("dept"));
		String route = KSStringUtil.getString(hosInfo.get("route"));
		String intro = KSStringUtil.getString(hosInfo.get("note"));
		String other = "";

		// "other" becomes three labelled lines: address, url and phone. Unlike the other fields it
		// has no fallback, so an empty value leaves only its label.
		other += context.getString(R.string.form_address) + KSStringUtil.getString(hosInfo.get("address")) + "\n";
		other += context.getString(R.string.form_newaddress) + KSStringUtil.getString(hosInfo.get("url")) + "\n";
		other += context.getString(R.string.form_hotline) + KSStringUtil.getString(hosInfo.get("phone"));
        // An empty dept, route or note is replaced by the comm_notavai text, so each of these
        // groups still shows a line.
        if (KSStringUtil.isEmpty(keshi)) {
            keshi = context.getString(R.string.comm_notavai);
        }
        if (KSStringUtil.isEmpty(route)) {
            route = context.getString(R.string.comm_notavai);
        }
        if (KSStringUtil.isEmpty(intro)) {
            intro = context.getString(R.string.comm_notavai);
        }
		Map<String, Object> child = new HashMap<String, Object>();
		child.put("title", keshi);

		Map<String, Object> child2 = new HashMap<String, Object>();
		child2.put("title", route);

		Map<String, Object> child3 = new HashMap<String, Object>();
		child3.put("title", intro);

		Map<String, Object> child4 = new HashMap<String, Object>();
		child4.put("title", other);

		childs.get(0).add(child);
		childs.get(1).add(child2);
		childs.get(2).add(child3);
		childs.get(3).add(child4);

		// The first group is opened and the header is synced to it before the adapter redraws.
		expandGroup(0);
		headerView.onGroupClick(0);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Scroll的时候需要进行调用
	 */
	@Override
	@SuppressLint("WrongCall")
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		try {
			// Converts the flat row index into a packed group and child position, which the header
			// uses to lay itself out. Any exception is ignored, so a header error cannot stop
			// scrolling.
			Long pos = getExpandableListPosition(firstVisibleItem);
			int groupPosition = ExpandableListView.getPackedPositionGroup(pos);
			int childPosition = ExpandableListView.getPackedPositionChild(pos);
			headerView.onLayout(groupPosition, childPosition);
		} catch (Exception e) {
		}
	}
}
