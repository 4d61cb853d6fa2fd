package com.zalletia.belnenex.bean;

/**
 * An app of the box: its name and icon.
 */
public class AppItem {
	private final String appName;
	private final byte[] appIcon;

	public AppItem(String appName, byte[] appIcon) {
		this.appName = appName;
		this.appIcon = appIcon;
	}

	public String getAppName() {
		return appName;
	}

	public byte[] getAppIcon() {
		return appIcon;
	}
}
