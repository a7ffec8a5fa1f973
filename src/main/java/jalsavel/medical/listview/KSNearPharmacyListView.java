/*
 * Lists pharmacies near the location stored in KSLocalMemory, found through the Baidu Place
 * search, nearest first, with distances shown as text in metres or kilometres. requestHttp builds
 * the query from that location and key. It asks for page 1 on refresh, or for the page after
 * curPage on load-more. reloadData records the totals, computes and sorts distances, then replaces
 * or extends the list the adapter was built around. hasMore compares that list with the reported
 * total, which decides both load-more handling and whether the footer shows.
 */
package jalsavel.medical.listview;

import android.content.Context;
import android.location.Location;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ExpandableListView;

import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jalsavel.medical.R;
import jalsavel.medical.activity.map.KSSinglePoiActivity;
import jalsavel.medical.adapter.KSNearPharmacyAdapter;
import jalsavel.medical.comm.KSHttp;
import jalsavel.medical.comm.KSJson;
import jalsavel.medical.comm.KSLog;
import jalsavel.medical.comm.KSStringUtil;
import jalsavel.medical.comm.KSUIUtil;
import jalsavel.medical.customui.KSToast;
import jalsavel.medical.local.KSLocalMemory;

import org.json.JSONObject;

/**
 * 附近的药店列表
 *
 */
public class KSNearPharmacyListView extends KSBaseListView implements ExpandableListView.OnChildClickListener,
		KSBaseListView.IXListViewListener{
	private static final String TAG = "附近药店--列表";//标签
	/**
	 * Page number reported by the last successful answer; load-more asks for this plus one.
	 */
	private int curPage;//当前页
	/**
	 * Total match count from the last answer, the bound that hasMore checks against.
	 */
	private int totalSize;//总条数
	private List<Map<String,Object>> list;
	private KSNearPharmacyAdapter adapter;
	
	public KSNearPharmacyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setPullRefreshEnable(true);
		setPullLoadEnable(true);
		setXListViewListener(this);
		List<Map<String, Object>> groups = new ArrayList<Map<String, Object>>();
		Map<String, Object> group = new HashMap<String, Object>();
		groups.add(group);
		List<List<Map<String, Object>>> childs = new ArrayList<List<Map<String, Object>>>();
		list = new ArrayList<Map<String, Object>>();
		childs.add(list);
		adapter = new KSNearPharmacyAdapter(context, groups, childs);
		setAdapter(adapter);
		setOnChildClickListener(this);
		expandGroup(0);
		firstLoad();
	}
	
	@Override
	public void onRefresh() {
		// 从服务器上刷新数据的方法
		requestHttp();
	}
	
	@Override
	public void onLoadMore() {
		if(hasMore()){
			// 从服务器上加载更多数据的方法
			requestHttp(true);
		}else{
			KSToast.showNoMoreMessage(context);
			didFinish();
		}
	}
	 
	//判断是否加载更多
	public boolean hasMore(){
		// For example, a total of 45 with two pages of 20 loaded gives 40 < 45, so one more page
		// is fetched. Before any answer, totalSize is 0 and this returns false.
		return list.size()<totalSize;
	}
	
	public void requestHttp(){
		requestHttp(false);
	}
	
	/**
	 * 请求网络
	 * @param isLoadMore
	 */
	public void requestHttp(final boolean isLoadMore){
		//网络不可用
		if(notNetwork(context)){
			didFinish();
			return ;
		}
		Location myLocation=KSLocalMemory.getInstance().getLocation();
		RequestParams params=new RequestParams();
		// The location is sent as "latitude,longitude", with a radius of 2000 and up to 20 results
		// asked for per page.
		params.put("location", myLocation.getLatitude()+","+myLocation.getLongitude());
		params.put("ak", KSLocalMemory.getInstance().getBaiduPlaceKey());
		params.put("output", "json");
		params.put("radius", "2000");
		params.put("page_size", "20");
		if(isLoadMore){
			params.put("curPage", KSStringUtil.getString(curPage+1));
		}else{
			params.put("curPage", "1");
		}
		params.put("pageSize", "20");
		
		String url="http://api.map.baidu.com/place/v2/search?query="+context.getString(R.string.nearPharmacy_queryname);
		KSHttp.get(url, params , new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject object) {
				try {
					Map<String,Object> map=KSJson.toMap(object);
					String message=KSStringUtil.getString(map.get("message"));
					KSLog.print("附近药店--列表=== result:"+message);
					// Success here is a message of "ok", not a statusCode. Any other answer shows
					// its statusCode as an error.
					if("ok".equals(message)){
						reloadData(map,isLoadMore);
						// 还有更多数据
						if(hasMore()){
							showFooterView();
						}else{
							hideFooterView();
						}
					}else{
						int code=KSStringUtil.getInt(map.get("statusCode"));
						KSToast.showErrorMessage(context, code);
					}
				} catch (Exception e) {
					KSToast.showErrorMessage(context, context.getResources().getString(R.string.comm_failure));
					KSLog.printException(TAG, e);
				}finally{
					progressDialog.dismiss();
					didFinish();
				}
			};
			@Override
			public void onFailure(Throwable e, String string) {
				super.onFailure(e, string);
				KSToast.showErrorMessage(context, context.getString(R.string.comm_failure));
				KSLog.printException(TAG, e);
			}
			// Runs after a failure as well, ending the dialog and the refresh or load-more state.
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
	 * @param datas
	 * @param isLoadMore
	 */
	public void reloadData(Map<String,Object> datas,boolean isLoadMore){
		//总条数  当前页 数据
		totalSize=KSStringUtil.getInt(datas.get("total"));
		curPage=KSStringUtil.getInt(datas.get("curPage"));
		List<Map<String,Object>> result=(ArrayList<Map<String, Object>>)datas.get("results");
		//计算距离
		final Location myLocation=KSLocalMemory.getInstance().getLocation();
		// GeoPoint takes integer microdegrees, so a latitude of 31.2304 becomes 31230400 before
		// the distance is measured.
		GeoPoint myPoint=new GeoPoint((int)(myLocation.getLatitude()*1E6),(int)(myLocation.getLongitude()*1E6));
		for(Map<String,Object> item : result){
			Map<String,Object>  location=(Map<String, Object>) item.get("location");
			double lat=KSStringUtil.getDouble(location.get("lat"));
			double lng=KSStringUtil.getDouble(location.get("lng"));
			GeoPoint point=new GeoPoint((int)(lat*1E6),(int)(lng*1E6));
			item.put("distance",DistanceUtil.getDistance(myPoint, point));
		}
		//从小到大排序
		Collections.sort(result,new Comparator<Map<String,Object>>(){
			@Override
			public int compare(Map<String, Object> m1, Map<String, Object> m2) {
				double distance1=KSStringUtil.getDouble(m1.get("distance"));
				double distance2=KSStringUtil.getDouble(m2.get("distance"));
				return Double.compare(distance1, distance2);
			}
		});
		//替换单位
		for(Map<String,Object> item : result){
			double distance=KSStringUtil.getDouble(item.get("distance"));
			String value;
			// For example, 1534.6 becomes "1.53" plus the km string, and 987.4 becomes "987" plus
			// the m string; exactly 1000 stays in metres. The double is replaced by this text, so
			// distances can't be compared numerically afterwards.
			if(distance>1000){
				value=String.format("%.2f", distance/1000)+context.getString(R.string.comm_km);
			}else{
				value=(int)Math.round(distance)+context.getString(R.string.comm_m);
			}
			item.put("distance", value);
		}
		// A refresh drops the old rows; load-more appends the new page after them.
		if(!isLoadMore){
			list.clear();
		}
		list.addAll(result);
		adapter.notifyDataSetChanged();
	}

	/**
	 * 点击查看地址
	 */
	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		Map<String,Object> item=(Map<String, Object>) adapter.getChild(groupPosition, childPosition);
		// The whole row, including its formatted distance text, is passed to the single point
		// screen.
		KSUIUtil.openActivity(context, item, KSSinglePoiActivity.class);
		return false;
	}
	
	/**
	 * 获取列表数据
	 * @return
	 */
	public List<Map<String,Object>> getDatas(){
		// Returns the same list the adapter displays, not a copy.
		return list;
	}
}
