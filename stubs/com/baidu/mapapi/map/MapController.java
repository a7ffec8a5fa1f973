package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/**
 * Stand-in for the Baidu map SDK's MapController: moves and zooms its MapView. The stand-in keeps the zoom
 * level, the centre and the span asked for (MapView.getZoomLevel/getMapCenter read them back).
 */
public class MapController {

	int zoom;
	GeoPoint center;
	int latSpanE6;
	int lonSpanE6;
	private boolean clickEnabled;

	MapController() {
	}

	public void setZoom(int zoomLevel) {
		zoom = zoomLevel;
	}

	public void enableClick(boolean enable) {
		clickEnabled = enable;
	}

	public void animateTo(GeoPoint point) {
		center = point;
	}

	public void zoomToSpan(int latSpanE6, int lonSpanE6) {
		this.latSpanE6 = latSpanE6;
		this.lonSpanE6 = lonSpanE6;
	}
}
