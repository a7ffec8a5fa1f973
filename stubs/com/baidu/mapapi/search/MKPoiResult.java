package com.baidu.mapapi.search;

/**
 * Stand-in for the Baidu map SDK's MKPoiResult: the answer to a place search (the stand-in runs none). It
 * appears only as the parameter type of an MKSearchListener method.
 */
public class MKPoiResult {
}
