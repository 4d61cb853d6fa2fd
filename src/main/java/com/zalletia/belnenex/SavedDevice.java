package com.zalletia.belnenex;

import android.content.SharedPreferences;

/**
 * The device that the last connection saved, and the Wi-Fi network it was on (ConnectTask's keys).
 */
class SavedDevice {
	final String ip;
	final int port;
	final String name;
	final int speakerPort;
	private final String ssid;

	SavedDevice(SharedPreferences prefs) {
		ip = prefs.getString("device_ip", "");
		port = prefs.getInt("device_port", 2012);
		name = prefs.getString("device_name", "");
		speakerPort = prefs.getInt("device_speaker_port", 25123);
		// WifiInfo.getSSID() quotes the name; scan results do not.
		ssid = prefs.getString("device_network_ssid", "").replace("\"", "");
	}

	String getSsid() {
		return ssid;
	}
}
