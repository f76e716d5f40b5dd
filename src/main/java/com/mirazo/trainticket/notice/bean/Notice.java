/*
 * Plain holder for one notice's title and URL, filled by NoticeBiz from the server's response
 * data.
 */
package com.mirazo.trainticket.notice.bean;

public class Notice {

	String title;
	String url;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}
