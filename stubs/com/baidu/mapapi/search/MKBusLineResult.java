package com.baidu.mapapi.search;

/**
 * Stand-in for the Baidu map SDK's MKBusLineResult: the answer to a bus-line search (the stand-in runs
 * none). It appears only as the parameter type of an MKSearchListener method.
 */
public class MKBusLineResult {
}
