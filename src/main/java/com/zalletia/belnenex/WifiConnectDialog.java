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

	/** args holds the BSSID, the password ("open-network" for an open network) and the SSID. */
	void connect(ArrayList args, boolean isOpen, boolean isWep) {
		WifiManager wifiManager = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		String ssid = (String) args.get(2);
		String password = (String) args.get(1);
		WifiConfiguration config = new WifiConfiguration();
		config.SSID = "\"" + ssid + "\"";
		config.BSSID = (String) args.get(0);
		if (isOpen) {
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		} else if (isWep) {
			config.wepKeys[0] = "\"" + password + "\"";
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		} else {
			config.preSharedKey = "\"" + password + "\"";
		}
		wifiManager.enableNetwork(wifiManager.addNetwork(config), true);
		try {
			progressDialog.show();
		} catch (Exception e) {
		}
		new Thread(new WifiConnectPoller(this, wifiManager, config.SSID)).start();
	}
}
