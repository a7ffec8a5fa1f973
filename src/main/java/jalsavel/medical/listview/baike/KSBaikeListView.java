/*
 * Shows one always-expanded group whose children are the sub-part names of a chosen body region.
 * initData stores the caller's map and calls reloadData. reloadData reads "diseaseName" from that
 * map as a string resource id, picks a fixed name list for it, and refills the row list in place.
 * Clicking a row adds its name under "queryName" and opens the case activity with that map.
 * Pull-to-refresh is turned off, and the refresh and load-more callbacks do nothing.
 */
package jalsavel.medical.listview.baike;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ExpandableListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jalsavel.medical.R;
import jalsavel.medical.activity.seekbaike.KSBaikeCaseActivity;
import jalsavel.medical.adapter.KSBaikeListAdapter;
import jalsavel.medical.comm.KSLog;
import jalsavel.medical.comm.KSStringUtil;
import jalsavel.medical.comm.KSUIUtil;
import jalsavel.medical.listview.KSBaseListView;

/***
 * 
 * ClassName:KSBaikeListView
 * @Description:(疾病百科 --部分 列表)
 *
 */
public class KSBaikeListView extends KSBaseListView implements ExpandableListView.OnChildClickListener,KSBaseListView.IXListViewListener {
	private static final String TAG = "疾病百科 --部分 列表";
	private KSBaikeListAdapter adapter;
	/** 数据 */
	private Map<String, Object> data;
	/**
	 * This is the same list object that is placed in childs and handed to the adapter, so rows are
	 * changed by clearing and adding to it, not by replacing it.
	 */
	private List<Map<String, Object>> list;
	
	public KSBaikeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setPullRefreshEnable(false);
		setXListViewListener(this);
		List<Map<String, Object>> groups = new ArrayList<Map<String, Object>>();
		Map<String, Object> group = new HashMap<String, Object>();
		groups.add(group);
		List<List<Map<String, Object>>> childs = new ArrayList<List<Map<String, Object>>>();
		list = new ArrayList<Map<String, Object>>();
		childs.add(list);
		adapter = new KSBaikeListAdapter(context,groups, childs);
		setAdapter(adapter);
		setOnChildClickListener(this);
		//展开默认组
		expandGroup(0);
	}
	
	/**
	 * 
	 * @Title:initData
	 * @Description:初始化-数据
	 * @param:@param data 疾病百科
	 * @return:void
	 * @throws
	 */
	public void initData(Map<String, Object> data) {
		this.data = data;
		reloadData();
	}
	
	// 刷新
	@Override
	public void onRefresh() { }
		
	// 加载更多
	@Override
	public void onLoadMore() { }
	
	/***
	 * 
	 * @Title:reloadData
	 * @Description:加载-显示数据
	 * @param:
	 * @return:void
	 * @throws
	 */
	public void reloadData() {
		// initData must run first, because data is read without a null check. The value is
		// compared against R.string ids. For example, if it holds R.string.baike_neck, the list
		// ends with two rows.
		int type = KSStringUtil.getInt(data.get("diseaseName"));
		if (list == null) {
			list = new ArrayList<Map<String, Object>>();
		} else {
			// Clearing in place keeps the list the adapter was built with, so notifyDataSetChanged
			// sees the new rows.
			list.clear();
		}
		
		String[] strs = null;
		
		switch (type) {  
		case R.string.baike_features: // 五官
			KSLog.print(TAG+"=== 头(五官)");
			strs = new String[]{"鼻", "耳", "口", "颅脑", "面部", "咽喉", "眼"};
			break;
		case R.string.baike_chest:  // 胸部
			KSLog.print(TAG+"=== 胸部");
			strs = new String[]{"肺", "膈肌", "乳房", "食管", "心脏", "纵膈"};
			break;			
		case R.string.baike_upperlimb: // 上肢
			KSLog.print(TAG+"=== 上肢");
			strs = new String[]{"肩部", "前臂", "上臂", "手部", "肘部"};
			break;
		case R.string.baike_belly:  // 腹部
			KSLog.print(TAG+"===腹部");
			strs = new String[]{"肠","肝","胆","腹膜","肠系膜","阑尾","脾","胃","胰腺"};
			break;
		case R.string.baike_mansex: // 男性生殖
			KSLog.print(TAG+"===男性生殖");
			strs = new String[]{"睾丸","前列腺","阴囊","阴茎","输精管"};
			break;	
		case R.string.baike_womansex: // 女性生殖
			KSLog.print(TAG+"===女性生殖");
			strs = new String[]{"卵巢","输卵管","外阴","阴道","子宫"};
			break;	
		case R.string.baike_lowerlimbs: // 下肢
			KSLog.print(TAG+"===下肢");
			strs = new String[]{"大腿","膝部","小腿","足部"};
			break;			
		case R.string.baike_neck: // 颈部
			KSLog.print(TAG+"===颈部");
			strs = new String[]{"甲状腺","气管"};
			break;
		// This case sets no names, so strs stays null and the list is left empty.
		case R.string.baike_back:  // 背部
			KSLog.print(TAG+"===背部");
			break;			
		case R.string.baike_bone:  // 骨骼
			KSLog.print(TAG+"===骨");
			strs = new String[]{"骨髓","关节","脊髓","脊柱","肋骨","颅骨","盆骨","其他骨","上肢骨","下肢骨"};
			break;
		case R.string.baike_waist:   // 腰部
			KSLog.print(TAG+"===腰部");
			strs = new String[]{"肾","肾上腺","输尿管"};
			break;
		case R.string.baike_haunch:   // 臀部 
			KSLog.print(TAG+"===臀部 ");
			strs = new String[]{"肛门","会阴部","膀胱","尿道"};
			break;
		case R.string.baike_allover:   // 全身  
			KSLog.print(TAG+"===全身 ");
			strs = new String[]{"肌肉","淋巴","血液血管","免疫系统","皮肤","周围神经系统"};
			break;
		}  
		
		// When strs is null, either for the back region or for an id matching no case, the list
		// stays empty after the clear. The adapter is still notified, so earlier rows disappear.
		if (strs != null) {
			Map<String, Object> map;
			for (String str : strs) {
				map = new HashMap<String, Object>();
				map.put("diseaseName", str);
				list.add(map);
			}
		}
		adapter.notifyDataSetChanged();
	}

	// 点击子项目事件
	@Override
	public boolean onChildClick(ExpandableListView elv, View container, int groupPosition, int childPosition, long id) {
		Map<String, Object> data = (Map<String, Object>) adapter.getChild(groupPosition, childPosition);
		KSLog.print(TAG+"===data:" + data);
		// Copies the row's display name into "queryName", which travels with the map to the case
		// activity.
		data.put("queryName", KSStringUtil.getString(data.get("diseaseName")));
		KSUIUtil.openActivity(context, data, KSBaikeCaseActivity.class);
		// Returning false reports the click as not consumed by this listener.
		return false;
	}
}
