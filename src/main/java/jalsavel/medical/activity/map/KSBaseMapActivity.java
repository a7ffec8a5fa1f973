/*
 * Sets up a map screen that the other map activities build on. initView finds the map view, turns
 * on zoom controls, sets zoom level 15, and prepares a shared popup plus a text view that is drawn
 * into a bitmap for it. addMyLocation places a tappable marker at the stored device location and
 * returns that point. The lifecycle overrides pass pause, resume and destroy on to the map view.
 */
package jalsavel.medical.activity.map;

import android.content.Context;
import android.location.Location;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.PopupOverlay;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import jalsavel.medical.R;
import jalsavel.medical.activity.KSBaseActivity;
import jalsavel.medical.comm.KSUIUtil;
import jalsavel.medical.local.KSLocalMemory;

/**
 * 描述：地图基Activity
 */
public class KSBaseMapActivity extends KSBaseActivity {

	protected MapView mMapView;// 地图主控件
	protected MapController mMapController;// 地图控制器
	protected PopupOverlay pop;// 弹出泡泡图层
	protected TextView popupText;// 泡泡view
	protected View viewCache;

	@Override
	protected void initView() {
		mMapView = (MapView) findViewById(R.id.bmapsView);
		mMapView.setBuiltInZoomControls(true);// 使用内置缩放控件
		// 添加监听事件
		mMapView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Lifting a finger anywhere on the map closes the popup; returning false lets the
				// map still handle the touch for panning and zooming.
				if (pop != null && event.getAction() == MotionEvent.ACTION_UP) {
					pop.hidePop();// 隐藏泡泡
				}
				return false;
			}
		});

		mMapController = mMapView.getController();
		mMapController.setZoom(15);// 设置地图zoom级别
		mMapController.enableClick(true);// 设置地图是否响应点击事件
		pop = new PopupOverlay(mMapView, null);
		// The inflated layout is not added to the screen here; popupText is only drawn into a
		// bitmap through KSUIUtil.getBitmapFromView each time a popup is shown.
		viewCache = getLayoutInflater().inflate(R.layout.custom_text_view, null);
		popupText = (TextView) viewCache.findViewById(R.id.textcache);
		super.initView();
	}
	
	/**
	 * 添加我的位置
	 * @param context
	 */
	protected GeoPoint addMyLocation(final Context context) {
		// The stored location must be set before this runs; a null value fails at getLatitude.
		Location myLocation = KSLocalMemory.getInstance().getLocation();// 地图位置
		LocationData locData = new LocationData();
		locData.latitude = myLocation.getLatitude();
		locData.longitude = myLocation.getLongitude();
		// Degrees are scaled to integer microdegrees, e.g. latitude 39.9 becomes 39900000; the
		// cast drops any further digits.
		final GeoPoint myPoint = new GeoPoint((int) (locData.latitude * 1e6), (int) (locData.longitude * 1e6));
		MyLocationOverlay myLocationOverlay = new MyLocationOverlay(mMapView) {
			@Override
			protected boolean dispatchTap() {
				popupText.setText(getString(R.string.comm_mylocation));
				pop.showPopup(KSUIUtil.getBitmapFromView(popupText), myPoint, KSUIUtil.dip2px(context, 8));
				return true;
			}
		};
		myLocationOverlay.setData(locData);
		myLocationOverlay.enableCompass();// 显示指南针
		mMapView.getOverlays().add(myLocationOverlay);// 添加一个overlay对象
		return myPoint;
	}

	@Override
	protected void onDestroy() {
		mMapView.destroy();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}

}
