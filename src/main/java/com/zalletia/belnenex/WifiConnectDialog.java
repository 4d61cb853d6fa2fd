package com.zalletia.belnenex;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.ArrayList;

/**
 * Joins a Wi-Fi network while a progress dialog shows, then checks the callback every 500 ms
 * until it returns true or 30 s have passed.
 */
class WifiConnectDialog {
	private final Activity activity;
	private final ProgressDialog progressDialog;
	private PollCondition callback;

	WifiConnectDialog(Activity activity, ProgressDialog progressDialog) {
		this.activity = activity;
		this.progressDialog = progressDialog;
	}

	void setCallback(PollCondition callback) {
		this.callback = callback;
	}

	/** args holds the BSSID, the password ("open-network" for an open network) and the SSID. */
	void connect(ArrayList args, boolean isOpen, boolean isWep) {
		final WifiManager wifiManager = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		final String ssid = (String) args.get(2);
		String password = (String) args.get(1);
		final WifiConfiguration config = new WifiConfiguration();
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
		new Thread(new Runnable() {
			@Override
			public void run() {
				long start = System.currentTimeMillis();
				boolean done = false;
				while (!done && System.currentTimeMillis() - start < 30000) {
					WifiInfo info = wifiManager.getConnectionInfo();
					if (info != null && info.getIpAddress() != 0 && config.SSID.equals(info.getSSID()) && callback != null) {
						done = callback.check();
					}
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						break;
					}
				}
				progressDialog.dismiss();
			}
		}).start();
	}
}
