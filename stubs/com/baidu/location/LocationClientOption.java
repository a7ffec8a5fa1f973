package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's LocationClientOption: how a LocationClient locates (GPS on or off,
 * coordinate type, priority, product name). The stand-in client's fix comes from the run's settings, so these
 * are only kept.
 */
public class LocationClientOption {

	private boolean openGps;
	private String coorType;
	private int priority;
	private String prodName;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public void setProdName(String prodName) {
		this.prodName = prodName;
	}
}
