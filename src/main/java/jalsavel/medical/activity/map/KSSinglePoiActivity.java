/*
 * Shows one place as a marker, with its name and address in a panel, and lets the user slide that
 * panel or open route planning. The route buttons write a title into the shared data map and start
 * KSRoutePlanActivity with it, which then chooses bus or driving search from that title.
 */
package jalsavel.medical.activity.map;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.Map;

import jalsavel.medical.R;
import jalsavel.medical.comm.KSLog;
import jalsavel.medical.comm.KSStringUtil;
import jalsavel.medical.comm.KSUIUtil;

/**
 * 描述：单个兴趣点
 */
public class KSSinglePoiActivity extends KSBaseMapActivity {

	private static final String TAG = "百度地图 single poi activity";

	private RelativeLayout infoView;// 信息view
	private ImageButton button;// 按钮
	private boolean isExpand;// 是否展开
	/**
	 * Panel offset in pixels, converted from 67 dip for this screen.
	 */
	private int scrollBy;// 移动像素

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.map_singlepoi);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initView() {
		super.initView();

		try {
			String value = KSStringUtil.getString(data.get("name"));
			setTitleValue(value);// 设置标题

			isExpand = true;// 默认展开
			scrollBy = KSUIUtil.dip2px(this, 67);// 移动像素
			infoView = (RelativeLayout) findViewById(R.id.describe);
			button = (ImageButton) findViewById(R.id.button);
			TextView name = (TextView) findViewById(R.id.name);
			TextView address = (TextView) findViewById(R.id.address);
			name.setText(value);
			address.setText(KSStringUtil.getString(data.get("address")));
			// The returned point is ignored because the map centers on the target place instead.
			addMyLocation(this);// 添加我的位置

			Drawable mark = getResources().getDrawable(R.drawable.icon_gcoding);
			ItemizedOverlay<OverlayItem> itemOverlay = new ItemizedOverlay<OverlayItem>(mark, mMapView) {
				@Override
				protected boolean onTap(int index) {// 回调函数，点击地图Overlay的处理
					OverlayItem item = getItem(index);
					popupText.setText(item.getTitle());
					pop.showPopup(KSUIUtil.getBitmapFromView(popupText), item.getPoint(), KSUIUtil.dip2px(KSSinglePoiActivity.this, 32));
					return true;
				}
			};

			// Needs a location map with lat and lng; without it the exception is logged and no
			// marker is added.
			Map<String, Object> location = (Map<String, Object>) data.get("location");
			int lat = (int) (KSStringUtil.getDouble(location.get("lat")) * 1E6);
			int lon = (int) (KSStringUtil.getDouble(location.get("lng")) * 1E6);
			GeoPoint point = new GeoPoint(lat, lon);
			OverlayItem item = new OverlayItem(point, value, value);
			itemOverlay.addItem(item);// 添加覆盖物数据
			mMapView.getOverlays().add(itemOverlay);
			mMapView.refresh();// 刷新地图
			mMapController.animateTo(point); // 目标节点位置到屏幕中心
		} catch (Exception e) {
			KSLog.printException(TAG, e);
		}
	}

	@Override
	public void clickHandler(View view) {
		int id = view.getId();
		switch (id) {
		case R.id.button:// 展开关闭
			KSLog.print(TAG + "===展开闭合按钮");
			if (isExpand) {
				// A positive y moves the panel's content up inside its bounds; the next press
				// scrolls by the negative amount, so the two offsets cancel.
				infoView.scrollBy(0, scrollBy);// 移动信息框
				button.setImageResource(R.drawable.icon_map_down);
			} else {
				infoView.scrollBy(0, -scrollBy);
				button.setImageResource(R.drawable.icon_map_up);
			}
			isExpand = isExpand ? false : true;
			break;
		case R.id.route_bus:// 公交
			KSLog.print(TAG + "===公交线路");
			// The route screen compares this title to choose its search, and the title stays in
			// this activity's data afterwards.
			data.put("title", getString(R.string.comm_route_bus));
			KSUIUtil.openActivity(this, data, KSRoutePlanActivity.class);
			break;
		case R.id.route_drive:// 驾车
			KSLog.print(TAG + "===驾车线路");
			data.put("title", getString(R.string.comm_route_drive));
			KSUIUtil.openActivity(this, data, KSRoutePlanActivity.class);
			break;
		default:
			// Any other view id goes to the base class handler.
			super.clickHandler(view);
			break;
		}
	}
}
