package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK's LocationData: the user's position (degrees) that a MyLocationOverlay shows.
 */
public class LocationData {

	public double latitude;
	public double longitude;
}
