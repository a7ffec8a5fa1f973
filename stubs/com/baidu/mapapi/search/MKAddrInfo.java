package com.baidu.mapapi.search;

/**
 * Stand-in for the Baidu map SDK's MKAddrInfo: the answer to a geocoding search (the stand-in runs none).
 * It appears only as the parameter type of an MKSearchListener method.
 */
public class MKAddrInfo {
}
