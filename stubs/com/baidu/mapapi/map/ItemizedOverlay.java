package com.baidu.mapapi.map;

import android.graphics.drawable.Drawable;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu map SDK's ItemizedOverlay: a layer of markers, all drawn with one marker drawable.
 * A tap on the map at a marker's point calls onTap with that marker's index. size() is the stand-in's own
 * way for tests to count the markers.
 */
public class ItemizedOverlay<Item extends OverlayItem> extends Overlay {

	private Drawable marker;
	private MapView mapView;
	private List<OverlayItem> items = new ArrayList<OverlayItem>();

	public ItemizedOverlay(Drawable marker, MapView mapView) {
		this.marker = marker;
		this.mapView = mapView;
	}

	public void addItem(OverlayItem item) {
		items.add(item);
	}

	@SuppressWarnings("unchecked")
	public Item getItem(int index) {
		return (Item) items.get(index);
	}

	public int size() {
		return items.size();
	}

	/** Called when the marker at this index is tapped; true when the tap was handled. */
	protected boolean onTap(int index) {
		return false;
	}

	@Override
	boolean tapAt(GeoPoint point) {
		for (int i = items.size() - 1; i >= 0; i--) {
			GeoPoint p = items.get(i).getPoint();
			if (p.getLatitudeE6() == point.getLatitudeE6() && p.getLongitudeE6() == point.getLongitudeE6()) {
				return onTap(i);
			}
		}
		return false;
	}
}
