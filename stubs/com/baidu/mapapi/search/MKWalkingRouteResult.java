package com.baidu.mapapi.search;

/**
 * Stand-in for the Baidu map SDK's MKWalkingRouteResult: the answer to a walking-route search (the stand-in
 * runs none). It appears only as the parameter type of an MKSearchListener method.
 */
public class MKWalkingRouteResult {
}
