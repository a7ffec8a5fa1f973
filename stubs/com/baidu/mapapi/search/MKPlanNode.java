package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/**
 * Stand-in for the Baidu map SDK's MKPlanNode: a start or end of a route search, given as a point.
 */
public class MKPlanNode {

	public GeoPoint pt;
}
