package com.zalletia.belnenex;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.util.ArrayList;

/**
 * Joins a Wi-Fi network while a progress dialog shows, then checks the callback every 500 ms
 * until it returns true or 30 s have passed.
 */
class WifiConnectDialog {
	private final Activity activity;
	final ProgressDialog progressDialog;
	PollCondition callback;

	WifiConnectDialog(Activity activity, ProgressDialog progressDialog) {
		this.activity = activity;
		this.progressDialog = progressDialog;
	}

	void setCallback(PollCondition callback) {
		this.callback = callback;
	}

	/** args holds the BSSID, "open-network" and the SSID of an open network. */
	void connect(ArrayList args, boolean isOpen, boolean isWep) {
		WifiManager wifiManager = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		String ssid = (String) args.get(2);
		WifiConfiguration config = new WifiConfiguration();
		config.SSID = "\"" + ssid + "\"";
		config.BSSID = (String) args.get(0);
		// Both callers join open networks only.
		config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		wifiManager.enableNetwork(wifiManager.addNetwork(config), true);
		try {
			progressDialog.show();
		} catch (Exception e) {
		}
		new Thread(new WifiConnectPoller(this, wifiManager, config.SSID)).start();
	}
}
