package com.baidu.mapapi.search;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.BMapManager;

/**
 * Stand-in for the Baidu map SDK's MKSearch: route searches between two nodes. As with the SDK, a search call
 * only sends the request (and returns 0); the answer reaches the listener later, on the main thread. The
 * stand-in asks no server: its answer is one plan with one route going from the start node straight to the
 * end node, with error 0.
 */
public class MKSearch {

	private MKSearchListener listener;
	private Handler handler = new Handler(Looper.getMainLooper());

	public boolean init(BMapManager bmapMan, MKSearchListener listener) {
		this.listener = listener;
		return true;
	}

	public int transitSearch(String city, MKPlanNode start, MKPlanNode end) {
		final MKTransitRouteResult result = new MKTransitRouteResult(start, new MKTransitRoutePlan(start.pt, end.pt));
		handler.post(new Runnable() {
			public void run() {
				listener.onGetTransitRouteResult(result, 0);
			}
		});
		return 0;
	}

	public int drivingSearch(String startCity, MKPlanNode start, String endCity, MKPlanNode end) {
		final MKDrivingRouteResult result = new MKDrivingRouteResult(start, new MKRoutePlan(new MKRoute(start.pt, end.pt)));
		handler.post(new Runnable() {
			public void run() {
				listener.onGetDrivingRouteResult(result, 0);
			}
		});
		return 0;
	}
}
