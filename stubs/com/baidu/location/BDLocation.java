package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's BDLocation: a fix in degrees; Double.MIN_VALUE in both means no fix.
 */
public class BDLocation {

	private double latitude;
	private double longitude;

	BDLocation(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
