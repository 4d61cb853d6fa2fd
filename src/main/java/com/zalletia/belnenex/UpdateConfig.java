package com.zalletia.belnenex;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The app's update settings, read from res/raw/update: the update URL and the colon-separated
 * SSID prefixes of the devices' own Wi-Fi networks. The system property belnenex.update.url
 * overrides the URL.
 */
public class UpdateConfig {
	private final Properties properties = new Properties();

	public static UpdateConfig getInstance(InputStream in) throws IOException {
		UpdateConfig config = new UpdateConfig();
		config.properties.load(in);
		return config;
	}

	public String getUpdateUrl() {
		return System.getProperty("belnenex.update.url", properties.getProperty("update_url", ""));
	}

	public String getDevicePrefix() {
		return properties.getProperty("device_prefix", "");
	}
}
