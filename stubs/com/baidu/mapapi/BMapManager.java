package com.baidu.mapapi;

import android.content.Context;

/**
 * Stand-in for the Baidu map SDK's BMapManager, the engine that the maps and searches run on. The stand-in
 * map draws nothing and asks no server, so there is no key to check: init always succeeds and the listener
 * hears of no network or permission trouble.
 */
public class BMapManager {

	public BMapManager(Context context) {
	}

	public boolean init(String strKey, MKGeneralListener listener) {
		return true;
	}
}
