/*
 * Shows one drug's details as collapsible sections under a header filled from activity views.
 * initData takes the header views from the activity and fills them from the passed map. It then
 * posts the map's drugId to the load endpoint. On success, docInfo is replaced by the server
 * result, and reloadData turns each drugInfo entry into a group with a single content child.
 * reloadData then expands the first group and syncs the floating group header. onScroll keeps that
 * header matched to the first visible row.
 */
package jalsavel.medical.listview.drugstore;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.Button;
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
import jalsavel.medical.activity.drugstore.KSDrugDetailsActivity;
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
 * 
 * ClassName:KSDrugstoreDetailsListView 
 * @Description:(药品库 --详情 列表)
 *
 */
public class KSDrugstoreDetailsListView extends KSBaseExpandListView  {
	private static final String TAG = "药品库 --详情列表";
	// 适配器
	private KSBaseListAdapter adapter;
	
	// 组
	private List<Map<String, Object>> groups = new ArrayList<Map<String, Object>>();
	// 组里面包含的 子组项
	private List<List<Map<String, Object>>> childs = new ArrayList<List<Map<String, Object>>>();
	
	/** 药品图片 */
	private ImageView icon;
	/** 药品名称 */
	private TextView title;
	/** 药品生产厂家 */
	private TextView tip;
	/**是否处方药 */
	private Button recipeBtn;
	/**是否医保 */
	private Button medicareBtn;
	
	/** 药品数据 */
	private Map<String, Object> docInfo;
	
	/**
	 * 
	 * @param context
	 * @param attrs
	 */
	public KSDrugstoreDetailsListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// headerView is the floating group header that reloadData and onScroll update.
		headerView = new HeaderView(this, R.layout.listitem_expandheader);
		// The adapter holds groups and childs themselves, so reloadData appends to these lists in
		// place.
		adapter = new KSDetailInfoAdapter(context, groups, childs);
		setAdapter(adapter);
	}
	
	/**
	 * The activity's layout must contain the recipe and medicare buttons, because refreshTopData
	 * uses them without null checks. Icon, text and tip are checked.
	 */
	public void initData(KSDrugDetailsActivity detaActivity, Map<String, Object> docInfo) {
		this.docInfo = docInfo;
		
		icon = (ImageView) detaActivity.findViewById(R.id.icon);
		title = (TextView) detaActivity.findViewById(R.id.text);
		tip = (TextView) detaActivity.findViewById(R.id.tip);
		recipeBtn = (Button) detaActivity.findViewById(R.id.recipe);
		medicareBtn = (Button) detaActivity.findViewById(R.id.medicare);
		
		// The header is filled at once from the passed map, before the server replies.
		refreshTopData();
		doQuery();
	}
	
	public void doQuery() {
		// Without a network it returns before the dialog is shown, so nothing needs dismissing.
		if (notNetwork(context)) {
			return;
		} else {
			// The dialog shown here is dismissed either in onFinish or in the empty-drugId branch
			// of requestHttp.
			progressDialog.show();
			requestHttp();
		}
	}
	
	/**
	 * 
	 * @Title:requestHttp
	 * @Description:请求 服务器
	 * @param:
	 * @return:void
	 * @throws
	 */
	public void requestHttp() {
		RequestParams params = new RequestParams();
		// drugId is read from the map given to initData, since docInfo has not yet been replaced.
		String docId = KSStringUtil.getString(docInfo.get("drugId"));
		// An empty drugId sends nothing and closes the dialog.
		if (KSStringUtil.isEmpty(docId)) {
			progressDialog.dismiss();
			return;
		}
		params.put("drugId", docId);
		KSHttp.post("/app/drugs/load.htm", params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject jsonObj) {
				try {
					Map<String, Object> map = KSJson.toMap(jsonObj);
					int statusCode = KSStringUtil.getInt(map.get("statusCode"));
					if (statusCode == 8) { // 成功
						// After this, every header field comes from the server result, not the
						// caller's map.
						docInfo = (Map<String, Object>)map.get("result");
						reloadData();
					} else {
						// On a non-success status, docInfo and the section lists keep their
						// previous contents.
						KSToast.showErrorMessage(context, statusCode);
					}
				} catch (Exception e) {
					KSToast.showErrorMessage(context, context.getResources().getString(R.string.comm_failure));
					KSLog.printException(TAG, e);
				}
			}

			@Override
			public void onFailure(Throwable e, JSONObject jsonObj) {
				super.onFailure(e, jsonObj);
				// Failures only report and log. The dialog is closed in onFinish.
				KSToast.showErrorMessage(context, context.getResources().getString(R.string.comm_failure));
				KSLog.printException(TAG, e);
			}

			@Override
			public void onFailure(Throwable e, String json) {
				super.onFailure(e, json);
				KSToast.showErrorMessage(context, context.getResources().getString(R.string.comm_failure));
				KSLog.printException(TAG, e);
			}

			@Override
			public void onFinish() {
				// This is where the dialog closes once a request has actually been sent, whatever
				// the outcome.
				super.onFinish();
				progressDialog.dismiss();
				didFinish();
			}
		});
	}
	
	/**
	 * 
	 * @Title:reloadData
	 * @Description:(加载-显示数据)
	 * @return:void
	 * @throws
	 */
	public void reloadData() {
		//刷新头部数据
		refreshTopData();
		
		// Each entry becomes a group titled by infoItem with one child holding infoContent.
		// Example: two entries give two groups with one child each. Entries are appended to
		// whatever the lists already hold.
		List<Map<String, Object>> reults = (List<Map<String, Object>>)docInfo.get("drugInfo");
		if(reults != null){
			int index = 0;
			for(Map<String, Object> m : reults){
				String str = KSStringUtil.getString(m.get("infoItem")); 
				Map<String, Object> group = new HashMap<String, Object>();
				group.put("title", str);
				groups.add(group);
				List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
				childs.add(list);
				
				String data = KSStringUtil.getString(m.get("infoContent"));
				Map<String, Object> child = new HashMap<String, Object>();
				child.put("title", data);
				// 赋值 子项
				childs.get(index).add(child);
				index++;
			}
		}
		// 展开第一组
		expandGroup(0);
		// 刷新头部 组显示
		headerView.onGroupClick(0);
		// Notifies the adapter after the groups and children have been added.
		adapter.notifyDataSetChanged();
	}
	
	/***
	 * 
	 * @Title:refreshTopData
	 * @Description:刷新头部 数据
	 * @param:
	 * @return:void
	 * @throws
	 */
	private void refreshTopData() {
		if (icon != null) {
			String url = KSStringUtil.getString(docInfo.get("drugPic"));
			ImageLoader.getInstance().displayImage(KSStringUtil.getImageUrl(url), icon);
		}
		if (title != null) {
			title.setText(KSStringUtil.getString(docInfo.get("drugName")));
		}
		KSLog.print(TAG + " === part: " + tip);
		if (tip != null) {
			tip.setText(context.getString(R.string.drug_firms) + KSStringUtil.getString(docInfo.get("producer")));
		}
		// The labels default to the "no" strings and switch only when the matching flag reads
		// true.
		boolean isRecipe = KSStringUtil.getBoolean(docInfo.get("isPrescription"));
		boolean isMedicare = KSStringUtil.getBoolean(docInfo.get("isMedicare"));
		int recipeId = R.string.drug_norecipe;
		if (isRecipe) {
			recipeId = R.string.drug_recipe;
		}
		int medicaresId = R.string.drug_nomedicare;
		if (isMedicare) {
			medicaresId = R.string.drug_medicare;
		}
		recipeBtn.setText(recipeId);
		medicareBtn.setText(medicaresId);
	}
	
	// 滚动时刷新悬浮的组头
	@SuppressLint("WrongCall") 
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		try {
			// Converts the flat first-visible index into a packed position and decodes its group
			// and child. For a group row the child comes back as -1. Exceptions are ignored so a
			// failed header update never interrupts scrolling.
			Long pos = getExpandableListPosition(firstVisibleItem);
			int groupPosition = ExpandableListView.getPackedPositionGroup(pos);
			int childPosition = ExpandableListView.getPackedPositionChild(pos);
			headerView.onLayout(groupPosition, childPosition);
		} catch (Exception e) {
		}
	}
}
