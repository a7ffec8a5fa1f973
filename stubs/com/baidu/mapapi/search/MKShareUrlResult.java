package com.baidu.mapapi.search;

/**
 * Stand-in for the Baidu map SDK's MKShareUrlResult: the answer to a share-link request (the stand-in makes
 * none). It appears only as the parameter type of an MKSearchListener method.
 */
public class MKShareUrlResult {
}
