package com.zalletia.belnenex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.preference.PreferenceManager;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.List;

/**
 * Joins the open Wi-Fi network on which the saved device was last connected (WifiConnectTask), then
 * returns that device to the caller (RESULT_OK with its extras). Without a saved device, or when the
 * network or the device cannot be reached, the result is 1, so the caller opens the device finder.
 */
public class AutoConnectWifiActivity extends Activity {
	volatile boolean stopRequested;
	WifiManager wifiManager;
	SavedDevice deviceInfo;
	ScanResult targetNetwork;
	/** The box's networks are open: no password is asked for or kept. */
	String password;
	boolean rememberNetwork;
	CharSequence progressTitle;
	CharSequence progressMessage;
	boolean resultShown;
	private SharedPreferences prefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		if (!prefs.getBoolean("device_config", false)) {
			setResult(1);
			finish();
			return;
		}
		wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		deviceInfo = new SavedDevice(prefs);
		progressTitle = getString(R.string.connecting);
		progressMessage = getString(R.string.pleasewaitwifi);
		new WifiConnectTask(this, true).execute();
	}

	@Override
	protected void onDestroy() {
		stopRequested = true;
		super.onDestroy();
	}

	/** Turns Wi-Fi on and forgets the last scan's choice. */
	void prepareScan() {
		targetNetwork = null;
		if (!wifiManager.isWifiEnabled()) {
			wifiManager.setWifiEnabled(true);
		}
	}

	/** Keeps the joined network; its password only when it is to be remembered. */
	void saveNetworkInfo(String bssid, String pw, String ssid, int open, int remember) {
		SharedPreferences.Editor editor = prefs.edit().putString("network_bssid", bssid).putString("network_ssid", ssid)
				.putBoolean("network_open", open == 1);
		if (remember == 1) {
			editor.putString("network_password", pw);
		}
		editor.apply();
	}

	/** Removes the phone's saved configurations of the network, so that old credentials do not interfere. */
	void removeWifiEncryptInfo(ScanResult network) {
		List<WifiConfiguration> configured = wifiManager.getConfiguredNetworks();
		if (configured != null) {
			for (WifiConfiguration config : configured) {
				if (("\"" + network.SSID + "\"").equals(config.SSID)) {
					wifiManager.removeNetwork(config.networkId);
				}
			}
		}
	}

	/** Once joined, drops the password of a network that is not to be remembered. */
	void removeWifiEncryptInfo(String bssid, String pw) {
		if (!rememberNetwork && bssid.equals(prefs.getString("network_bssid", null))) {
			prefs.edit().remove("network_password").apply();
		}
	}

	/** Checks that the saved device answers on the joined network, then returns it to the caller. */
	boolean connectDevice() {
		try {
			Socket socket = new Socket();
			socket.connect(new InetSocketAddress(deviceInfo.ip, deviceInfo.port), 3000);
			socket.close();
		} catch (IOException e) {
			return false;
		}
		Intent intent = new Intent();
		intent.putExtra("deviceIp", deviceInfo.ip);
		intent.putExtra("devicePort", deviceInfo.port);
		intent.putExtra("deviceName", deviceInfo.name);
		intent.putExtra("speakerPort", deviceInfo.speakerPort);
		setResult(RESULT_OK, intent);
		resultShown = true;
		finish();
		return true;
	}
}
