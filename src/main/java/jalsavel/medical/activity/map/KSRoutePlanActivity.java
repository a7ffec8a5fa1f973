/*
 * Plans a bus or driving route from the device's stored location to the place in the activity
 * data; the choice depends on whether the title equals the bus or the drive string. initView shows
 * the user's position, starts an MKSearch bound to the application's map manager, and then issues
 * one search. The answer arrives later in the listener, which replaces every overlay with the
 * first route found, fits the map to it and centers on its start. Only the driving and transit
 * callbacks do anything.
 */
package jalsavel.medical.activity.map;

import android.os.Bundle;

import com.baidu.mapapi.map.RouteOverlay;
import com.baidu.mapapi.map.TransitOverlay;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPlanNode;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKRoute;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKShareUrlResult;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.Map;

import jalsavel.medical.KSApplication;
import jalsavel.medical.R;
import jalsavel.medical.comm.KSLog;
import jalsavel.medical.comm.KSStringUtil;
import jalsavel.medical.customui.KSToast;
import jalsavel.medical.local.KSLocalMemory;

/**
 * 描述：路径规划
 */
public class KSRoutePlanActivity extends KSBaseMapActivity {

	private static final String TAG = "百度地图 route plan activity";

	private MKSearch mSearch;// 搜索模块
	private RouteOverlay routeOverlay;// 驾车路线覆盖物
	private TransitOverlay transitOverlay;// 公交路线覆盖物
	/**
	 * Stays -1 until a result arrives; the driving callback sets it to 0 and the transit callback
	 * sets it to 1.
	 */
	private int searchType = -1;// 搜索类型，0-驾车，1-公交
	/**
	 * Starts at -2; a driving result sets it to -1 and a transit result sets it to 0.
	 */
	private int nodeIndex = -2;// 节点索引,供浏览节点时使用
	private MKRoute route;// 记录路线数据

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.map_routeplan);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initView() {
		super.initView();

		try {
			String title = KSStringUtil.getString(data.get("title"));
			setTitleValue(title);// 设置标题
			GeoPoint myPoint = addMyLocation(this);// 添加我的位置
			mMapView.refresh();// 执行刷新
			mMapController.animateTo(myPoint); // 当前位置到屏幕中心

			mSearch = new MKSearch();
			KSApplication app = (KSApplication) getApplication();
			mSearch.init(app.mBMapManager, new MKSearchListener() {

				public void onGetDrivingRouteResult(MKDrivingRouteResult res, int error) {
					try {
						KSLog.print(TAG + "===onGetDrivingRouteResult error:" + error);
						// 错误号可参考MKEvent中的定义，错误号4时不做处理
						if (error == 4) {
							return;
						} else if (error != 0 || res == null) {
							KSToast.showToastBottom(KSRoutePlanActivity.this, getString(R.string.error_route));
							return;
						}
						searchType = 0;
						routeOverlay = new RouteOverlay(KSRoutePlanActivity.this, mMapView);// 此处仅展示一个方案作为示例
						// Only the first route of the first plan is drawn, even when the search
						// returns more.
						routeOverlay.setData(res.getPlan(0).getRoute(0));
						// Clearing also removes the my-location marker, so the route becomes the
						// only overlay.
						mMapView.getOverlays().clear();
						mMapView.getOverlays().add(routeOverlay);
						mMapView.refresh();

						// 使用zoomToSpan()缩放地图,使路线能全屏显示
						mMapView.getController().zoomToSpan(routeOverlay.getLatSpanE6(), routeOverlay.getLonSpanE6());
						mMapView.getController().animateTo(res.getStart().pt);

						route = res.getPlan(0).getRoute(0);// 保存驾车路线数据的变量，供浏览节点时使用
						nodeIndex = -1;
					} catch (Exception e) {
						KSLog.printException(TAG, e);
					}
				}

				public void onGetTransitRouteResult(MKTransitRouteResult res, int error) {
					try {
						KSLog.print(TAG + "===onGetTransitRouteResult error:" + error);
						// 错误号可参考MKEvent中的定义，错误号4时不做处理
						if (error == 4) {
							return;
						} else if (error != 0 || res == null) {
							KSToast.showToastBottom(KSRoutePlanActivity.this, getString(R.string.error_route));
							return;
						}

						searchType = 1;
						transitOverlay = new TransitOverlay(KSRoutePlanActivity.this, mMapView);// 此处仅展示一个方案作为示例
						// The transit overlay takes the whole first plan rather than a single
						// route, and route is not updated on this path.
						transitOverlay.setData(res.getPlan(0));
						mMapView.getOverlays().clear();
						mMapView.getOverlays().add(transitOverlay);
						mMapView.refresh();
						mMapView.getController().zoomToSpan(transitOverlay.getLatSpanE6(), transitOverlay.getLonSpanE6());
						mMapView.getController().animateTo(res.getStart().pt);

						nodeIndex = 0;
					} catch (Exception e) {
						KSLog.printException(TAG, e);
					}
				}

				// Walking, address, POI, bus line, suggestion and share-URL searches are not
				// issued by this class, so these callbacks stay empty.
				public void onGetWalkingRouteResult(MKWalkingRouteResult res, int error) {
				}

				public void onGetAddrResult(MKAddrInfo res, int error) {
				}

				public void onGetPoiResult(MKPoiResult res, int arg1, int arg2) {
				}

				public void onGetBusDetailResult(MKBusLineResult result, int iError) {
				}

				public void onGetSuggestionResult(MKSuggestionResult res, int arg1) {
				}

				public void onGetPoiDetailSearchResult(int type, int iError) {
				}

				@Override
				public void onGetShareUrlResult(MKShareUrlResult result, int type, int error) {
				}
			});

			String myCity = KSLocalMemory.getInstance().getCity();// 我的所在城市
			// An empty target city falls back to the user's city; for example, data with no city
			// key gives myCity for both ends.
			String enCity = KSStringUtil.getString(data.get("city"));// 目标节点所在城市
			if (KSStringUtil.isEmpty(enCity)) {
				enCity = myCity;
			}

			// Target coordinates are converted to microdegrees as in the base class; a missing
			// location map throws and is caught below.
			Map<String, Object> location = (Map<String, Object>) data.get("location");
			int lat = (int) (KSStringUtil.getDouble(location.get("lat")) * 1E6);
			int lon = (int) (KSStringUtil.getDouble(location.get("lng")) * 1E6);
			GeoPoint point = new GeoPoint(lat, lon);// 目标兴趣点位置

			MKPlanNode stNode = new MKPlanNode();
			stNode.pt = myPoint;
			MKPlanNode enNode = new MKPlanNode();
			enNode.pt = point;

			KSLog.print(TAG + "===路线查询 myCity:" + myCity + " enCity:" + enCity + " myPoint:" + myPoint + " point:" + point);
			// A title that matches neither string issues no search. Transit search takes only the
			// user's city, while driving search gets a city for each end.
			if (title.equals(getString(R.string.comm_route_bus))) {
				mSearch.transitSearch(myCity, stNode, enNode);// 公交路线规划查询
			} else if (title.equals(getString(R.string.comm_route_drive))) {
				mSearch.drivingSearch(myCity, stNode, enCity, enNode);// 驾车路线规划查询
			}
		} catch (Exception e) {
			KSLog.printException(TAG, e);
		}
	}
}
