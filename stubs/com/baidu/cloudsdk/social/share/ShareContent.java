package com.baidu.cloudsdk.social.share;

/**
 * Stand-in for the Baidu social SDK's ShareContent: what is shared, a title, a text and a link.
 */
public class ShareContent {

	private String title;
	private String content;
	private String linkUrl;

	public ShareContent(String title, String content, String linkUrl) {
		this.title = title;
		this.content = content;
		this.linkUrl = linkUrl;
	}
}
