package com.zalletia.belnenex;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Joins the open Wi-Fi network on which the saved device was last connected, then returns that device
 * to the caller (RESULT_OK with its extras). Without a saved device or its network, the result is
 * 1, so the caller opens the device finder.
 */
public class AutoConnectWifiActivity extends Activity implements PollCondition {
	private SharedPreferences prefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		String ssid = prefs.getString("device_network_ssid", "").replace("\"", "");
		WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		List<ScanResult> results = wifiManager.getScanResults();
		if (prefs.getBoolean("device_config", false) && results != null) {
			for (ScanResult result : results) {
				// Only open networks are joined, as in FindDeviceActivity.
				if (result.SSID.equals(ssid) && !result.capabilities.contains("WEP") && !result.capabilities.contains("WPA")) {
					ArrayList args = new ArrayList();
					args.add(result.BSSID);
					args.add("open-network");
					args.add(ssid);
					ProgressDialog dialog = new ProgressDialog(this);
					dialog.setMessage(getString(R.string.pleasewaitwifi));
					WifiConnectDialog connectDialog = new WifiConnectDialog(this, dialog);
					connectDialog.setCallback(this);
					connectDialog.connect(args, true, false);
					return;
				}
			}
		}
		setResult(1);
		finish();
	}

	@Override
	public boolean check() {
		Intent intent = new Intent();
		intent.putExtra("deviceIp", prefs.getString("device_ip", ""));
		intent.putExtra("devicePort", prefs.getInt("device_port", 2012));
		intent.putExtra("deviceName", prefs.getString("device_name", ""));
		intent.putExtra("speakerPort", prefs.getInt("device_speaker_port", 25123));
		setResult(RESULT_OK, intent);
		finish();
		return true;
	}
}
