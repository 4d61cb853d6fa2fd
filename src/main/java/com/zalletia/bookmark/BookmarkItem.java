/*
 * A plain holder for a saved page's title and URL.
 */
package com.zalletia.bookmark;

/**
 * A saved page: its title and URL.
 */
public class BookmarkItem {
	private String title;
	private String url;

	/**
	 * Leaves both fields null until the setters fill them.
	 */
	public BookmarkItem() {
	}

	public BookmarkItem(String title, String url) {
		this.title = title;
		this.url = url;
	}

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
