package com.baidu.cloudsdk;

/**
 * Stand-in for the Baidu social SDK's BaiduException: why a share, sign-in or REST call failed.
 */
public class BaiduException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public BaiduException(String message) {
		super(message);
	}
}
