package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu map SDK's MapView. It draws no map tiles: it is a plain view, inflated from the app's
 * layouts, that keeps its overlays and, through its MapController, its zoom level and centre, so that a
 * screen's markers, popup and route can be read back. getMapCenter, getZoomLevel and tap are the stand-in's
 * own way for tests to see the map and to tap on it (a tap at a point goes to the overlays, topmost first,
 * as a finger on that point would).
 */
public class MapView extends View {

	private List<Overlay> overlays = new ArrayList<Overlay>();
	private MapController controller = new MapController();
	private boolean builtInZoomControls;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setBuiltInZoomControls(boolean on) {
		builtInZoomControls = on;
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public void refresh() {
		invalidate();
	}

	/**
	 * Empty in this stub, unlike the SDK's MapView, whose destroy releases the map's resources.
	 */
	public void destroy() {
	}

	public void onPause() {
	}

	public void onResume() {
	}

	public GeoPoint getMapCenter() {
		return controller.center;
	}

	public int getZoomLevel() {
		return controller.zoom;
	}

	public boolean tap(GeoPoint point) {
		for (int i = overlays.size() - 1; i >= 0; i--) {
			if (overlays.get(i).tapAt(point)) {
				return true;
			}
		}
		return false;
	}
}
