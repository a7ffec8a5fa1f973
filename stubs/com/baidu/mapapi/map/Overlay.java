package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/**
 * Stand-in for the Baidu map SDK's Overlay: a layer of things drawn on a MapView (MapView.getOverlays()).
 */
public abstract class Overlay {

	/** A tap on the map at this point reached this layer; true when the layer took it. */
	boolean tapAt(GeoPoint point) {
		return false;
	}
}
