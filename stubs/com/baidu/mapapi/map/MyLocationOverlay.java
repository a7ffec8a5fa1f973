package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/**
 * Stand-in for the Baidu map SDK's MyLocationOverlay: the layer that marks the user's own position. A tap on
 * the map at that position calls dispatchTap. getMyLocation is the stand-in's own way for tests to read the
 * position shown.
 */
public class MyLocationOverlay extends Overlay {

	private MapView mapView;
	private LocationData data;
	private boolean compass;

	public MyLocationOverlay(MapView mapView) {
		this.mapView = mapView;
	}

	public void setData(LocationData data) {
		this.data = data;
	}

	public LocationData getMyLocation() {
		return data;
	}

	public void enableCompass() {
		compass = true;
	}

	/** Called when the user's position is tapped; true when the tap was handled. */
	protected boolean dispatchTap() {
		return false;
	}

	@Override
	boolean tapAt(GeoPoint point) {
		if (data != null && (int) (data.latitude * 1e6) == point.getLatitudeE6()
				&& (int) (data.longitude * 1e6) == point.getLongitudeE6()) {
			return dispatchTap();
		}
		return false;
	}
}
