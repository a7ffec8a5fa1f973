package com.baidu.cloudsdk.social.core;

/**
 * Stand-in for the Baidu social SDK's MediaType: the social networks; toString() gives the name by which the
 * SDK's calls and answers (extras, "media_type" fields) name a network.
 */
public enum MediaType {

	SINAWEIBO("sinaweibo"), QZONE("qzone");

	private String name;

	private MediaType(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}
}
