package com.zalletia.ecloudbrowser;

/**
 * A known video site: its localized name and its icon.
 */
class SiteEntry {
	final SitesFragment fragment;
	final String name;
	final String url;
	final int iconResId;

	SiteEntry(SitesFragment fragment, String name, String url, int iconResId) {
		this.fragment = fragment;
		this.name = name;
		this.url = url;
		this.iconResId = iconResId;
	}
}
