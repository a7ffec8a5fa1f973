package com.baidu.mapapi;

/**
 * Stand-in for the Baidu map SDK's MKGeneralListener: told of network and key trouble of the map engine
 * (which the stand-in BMapManager never has).
 */
public interface MKGeneralListener {

	void onGetNetworkState(int iError);

	void onGetPermissionState(int iError);
}
