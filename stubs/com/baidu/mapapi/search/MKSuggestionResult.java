package com.baidu.mapapi.search;

/**
 * Stand-in for the Baidu map SDK's MKSuggestionResult: the answer to a suggestion search (the stand-in runs
 * none). It appears only as the parameter type of an MKSearchListener method.
 */
public class MKSuggestionResult {
}
