/*
 * Shows one disease record as seven fixed groups, such as summary and symptom, each with a single
 * child holding that field's text, plus header views in the hosting activity. The constructor
 * builds the groups with empty child lists. initData binds the activity's views, shows the passed
 * record at once, and then fetches the full record by diseaseId. On status code 8 the returned
 * record replaces docInfo, and reloadData rewrites each group's child, refreshes the top views and
 * expands the first group. onScroll keeps the pinned header in step with the first visible row.
 */
package jalsavel.medical.listview.baike;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jalsavel.medical.R;
import jalsavel.medical.activity.seekbaike.KSBaikeDetailsActivity;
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
 * @Description: 疾病百科 --详情列表 控件
 */
public class KSBaikeDetailsListView extends KSBaseExpandListView {

	private static final String TAG = "疾病百科 --详情列表";

	private Map<String, Object> docInfo;

	private ImageView icon;
	private TextView title;
	private TextView part;
	private TextView divistion;

	/**
	 * The groups and childs lists are parallel and in the same order as the strs array below, and
	 * reloadData fills them by that position.
	 */
	private List<Map<String, Object>> groups = new ArrayList<Map<String, Object>>();
	private List<List<Map<String, Object>>> childs = new ArrayList<List<Map<String, Object>>>();

	private KSBaseListAdapter adapter;

	public KSBaikeDetailsListView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// This order must match the key order in reloadData, or a field's text would appear under
		// another heading.
		String[] strs = { context.getString(R.string.baike_summary), // 总结
				context.getString(R.string.baike_symptom), // 症状
				context.getString(R.string.baike_pathogen), // 病原
				context.getString(R.string.baike_prevent), // 预防
				context.getString(R.string.baike_medication), // 药物
				context.getString(R.string.baike_complication), // 并发
				context.getString(R.string.baike_examine) }; // 检查

		// 设置一级条目显示名称
		for (String str : strs) {
			Map<String, Object> group = new HashMap<String, Object>();
			group.put("title", str);
			groups.add(group);

			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			childs.add(list);
		}

		headerView = new HeaderView(this, R.layout.listitem_expandheader);

		adapter = new KSDetailInfoAdapter(context, groups, childs);

		setAdapter(adapter);
	}

	/**
	 * docInfo must be non-null and hold "diseaseId", because refreshTopData and requestHttp read
	 * it directly.
	 */
	public void initData(KSBaikeDetailsActivity detaActivity, Map<String, Object> docInfo) {
		this.docInfo = docInfo;

		// Any view not found stays null and is then skipped by refreshTopData.
		icon = (ImageView) detaActivity.findViewById(R.id.icon);
		title = (TextView) detaActivity.findViewById(R.id.text);
		part = (TextView) detaActivity.findViewById(R.id.baike_part);
		divistion = (TextView) detaActivity.findViewById(R.id.baike_division);

		refreshTopData();
		doQuery();
	}

	public void doQuery() {
		// Without a network neither the progress dialog nor the request is started.
		if (!notNetwork(context)) {
			progressDialog.show();
			requestHttp();
		}
	}

	public void requestHttp() {
		RequestParams params = new RequestParams();

		String docId = KSStringUtil.getString(docInfo.get("diseaseId"));
		// Without a diseaseId, no request is sent and the dialog and refresh end here.
		if (!KSStringUtil.isEmpty(docId)) {
			params.put("diseaseId", docId);

			KSHttp.post("/app/diseases/load.htm", params, new JsonHttpResponseHandler() {
				public void onSuccess(JSONObject object) {
					try {
						// 将数据转为 Map数组
						Map<String, Object> map = KSJson.toMap(object);
						KSLog.print(TAG + "====" + " map: " + map);

						int code = KSStringUtil.getInt(map.get("statusCode"));

						// The returned record replaces the one passed to initData, so the top
						// views and groups then show the server's fields.
						if (code == 8) {
							docInfo = (Map<String, Object>) map.get("result");
							reloadData(); // 刷新数据

						} else {
							// An unsuccessful status code leaves the previous children unchanged.
							KSToast.showErrorMessage(context, code);
						}
					} catch (Exception e) {
						KSToast.showErrorMessage(context, context.getResources().getString(R.string.comm_failure));
						KSLog.printException(TAG, e);
					}
				}

				@Override
				public void onFailure(Throwable e, JSONObject obj) {
					super.onFailure(e, obj);
					KSToast.showErrorMessage(context, context.getString(R.string.comm_failure));
					KSLog.printException(TAG, e);
				}

				public void onFailure(Throwable e, String string) {
					super.onFailure(e, string);
					KSToast.showErrorMessage(context, context.getString(R.string.comm_failure));
					KSLog.printException(TAG, e);
				}

				public void onFinish() {
					super.onFinish();

					// onFinish runs after success and failure alike, so the dialog and refresh end
					// here in both cases.
					progressDialog.dismiss();
					didFinish();
				};
			});
		} else {
			progressDialog.dismiss();
			didFinish();
		}
	}

	/** 刷新列表数据 */
	public void reloadData() {
		refreshTopData();

		// 设置 总结、症状等 状态的二级菜单数据
		String[] strs = { "summary", "symptom", "pathogen", "prevent", "medication", "complication", "examine" };

		// index tracks the position in strs, so key i fills child list i, e.g. "symptom" fills
		// child list 1.
		int index = 0;
		for (String str : strs) {
			String data = KSStringUtil.getString(docInfo.get(str));

			// Missing or empty fields show the not-available text rather than a blank row.
			if (KSStringUtil.isEmpty(data)) {
				data = context.getString(R.string.comm_notavai);
			}

			Map<String, Object> child = new HashMap<String, Object>();
			child.put("title", data);

			// Each call replaces the one entry of each of the seven child lists.
			childs.get(index).clear();
			childs.get(index).add(child);

			index++;
		}

		// 一级列表展开显示 （一级列表总结）
		expandGroup(0);
		// Only the summary group is opened here, and the pinned header is set to it to match.
		headerView.onGroupClick(0);

		adapter.notifyDataSetChanged();
	}

	/** 顶部显示的数据 */
	private void refreshTopData() {

		if (null != icon) {
			// The stored picture path is turned into a full URL by getImageUrl before it is
			// loaded.
			String url = KSStringUtil.getString(docInfo.get("diseasePic"));
			ImageLoader.getInstance().displayImage(KSStringUtil.getImageUrl(url), icon);
		}

		if (null != title) {
			title.setText(KSStringUtil.getString(docInfo.get("diseaseName")));
		}

		KSLog.print(TAG + " === part: " + part);
		if (null != part) {
			// The label string comes first, followed by the "areas" value, and "departments" is
			// built the same way below.
			String str = context.getString(R.string.baike_part) + KSStringUtil.getString(docInfo.get("areas"));
			part.setText(KSStringUtil.getString(str));
		}

		if (null != divistion) {
			String str = context.getString(R.string.baike_divistion) + KSStringUtil.getString(docInfo.get("departments"));
			divistion.setText(KSStringUtil.getString(str));
		}
	}

	@SuppressLint("WrongCall")
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		try {
			// The flat row index is turned into a packed position, and its group and child parts
			// set the header; for a group row the child part is -1.
			Long flatPos = getExpandableListPosition(firstVisibleItem);
			int groupPosition = ExpandableListView.getPackedPositionGroup(flatPos);
			int childPosition = ExpandableListView.getPackedPositionChild(flatPos);
			headerView.onLayout(groupPosition, childPosition);
		} catch (Exception ex) {
		}
	}
}
