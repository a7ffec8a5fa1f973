/*
 * Shows a list of places as markers on the map, along with the user's own location, using the
 * title and list entries from the activity's data map. Tapping a marker shows its name in the
 * shared popup.
 */
package jalsavel.medical.activity.map;

import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.List;
import java.util.Map;

import jalsavel.medical.R;
import jalsavel.medical.comm.KSLog;
import jalsavel.medical.comm.KSStringUtil;
import jalsavel.medical.comm.KSUIUtil;

/**
 * 描述：多个兴趣点
 */
public class KSMultiPoiActivity extends KSBaseMapActivity {

	private static final String TAG = "百度地图 multi poi activity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.map_multipoi);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initView() {
		// This must come first, because it creates mMapView, mMapController, pop and popupText,
		// which are used below.
		super.initView();

		try {
			String title = KSStringUtil.getString(data.get("title"));
			setTitleValue(title);// 设置标题
			GeoPoint myPoint = addMyLocation(this);// 添加我的位置

			Drawable mark = getResources().getDrawable(R.drawable.icon_gcoding);
			ItemizedOverlay<OverlayItem> itemOverlay = new ItemizedOverlay<OverlayItem>(mark, mMapView) {
				@Override
				protected boolean onTap(int index) {// 回调函数，点击地图Overlay的处理
					OverlayItem item = getItem(index);
					popupText.setText(item.getTitle());
					pop.showPopup(KSUIUtil.getBitmapFromView(popupText), item.getPoint(), KSUIUtil.dip2px(KSMultiPoiActivity.this, 32));
					return true;
				}
			};

			// Each list entry needs a location map with lat and lng, plus a name; a missing key or
			// a null list throws and is logged by the catch below, so the later steps are skipped.
			List<Map<String, Object>> list = (List<Map<String, Object>>) data.get("list");
			for (Map<String, Object> map : list) {
				Map<String, Object> location = (Map<String, Object>) map.get("location");
				int lat = (int) (KSStringUtil.getDouble(location.get("lat")) * 1E6);
				int lon = (int) (KSStringUtil.getDouble(location.get("lng")) * 1E6);
				String value = KSStringUtil.getString(map.get("name"));
				GeoPoint point = new GeoPoint(lat, lon);
				// The name is used as both title and snippet; onTap reads the title.
				OverlayItem item = new OverlayItem(point, value, value);
				itemOverlay.addItem(item);// 添加覆盖物数据
			}
			mMapView.getOverlays().add(itemOverlay);
			mMapView.refresh();// 执行刷新
			// The map centers on the user, not on the markers.
			mMapController.animateTo(myPoint); // 当前位置到屏幕中心
		} catch (Exception e) {
			KSLog.printException(TAG, e);
		}
	}
}
