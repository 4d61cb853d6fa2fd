/*
 * Background task that joins the Wi-Fi network of the device chosen in AutoConnectWifiActivity and
 * then calls its connectDevice. It reads and writes the activity's fields targetNetwork, password,
 * wifiManager and stopRequested. It can first scan for up to 20 seconds for a matching SSID, then
 * connects through WifiConnectHelper and waits up to 60 seconds for a link. A progress dialog
 * shows from onPreExecute to onPostExecute; when connected ends false, the activity shows a toast,
 * gets result 1 and finishes.
 */
package com.zalletia.belnenex;

import android.app.ProgressDialog;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.os.AsyncTask;
import android.provider.Settings;
import android.widget.Toast;

import com.belnenex.wifi.WifiConnectHelper;

import java.util.Iterator;
import java.util.List;

public class WifiConnectTask extends AsyncTask {

	/** Scans for the saved device's network first, instead of joining the last scan's choice. */
	private boolean scanFirst = false;

	final AutoConnectWifiActivity activity;
	private ProgressDialog progressDialog;
	private boolean connected;

	public WifiConnectTask(AutoConnectWifiActivity activity) {
		super();
		scanFirst = false;
		this.activity = activity;
	}

	public WifiConnectTask(AutoConnectWifiActivity activity,
			boolean scanFirst) {
		super();
		this.scanFirst = scanFirst;
		this.activity = activity;
	}

	protected String doConnect(String... args) {

		// When scanning, targetNetwork becomes the first scan result whose SSID matches the
		// device's SSID ignoring case; the loop ends on a match, after 20 s, or once stopRequested
		// is set. Without a match, targetNetwork keeps whatever value it had after prepareScan.
		if (scanFirst) {
			activity.prepareScan();

			boolean found = false;
			long start = System.currentTimeMillis();
			while (System.currentTimeMillis() - start < 20000 && !activity.stopRequested) {
				activity.wifiManager.startScan();
				List results = activity.wifiManager.getScanResults();
				if (results != null) {
					Iterator iterator = results.iterator();
					while (iterator.hasNext()) {
						ScanResult result = (ScanResult) iterator.next();
						if (result.SSID.equalsIgnoreCase(activity.deviceInfo
								.getSsid())) {
							activity.targetNetwork = result;
							found = true;
							break;
						}
					}
				}
				if (found) {
					break;
				}
			}

		}

		if (activity.targetNetwork != null) {
			// System setting read with a default of 10 and passed on to WifiConnectHelper.connect.
			int openNetworksKept = Settings.Secure.getInt(activity.getContentResolver(),
					"wifi_num_open_networks_kept", 10);
			String type = WifiConnectHelper.WifiSecurityUtil.getSecurityType(activity.targetNetwork);
			boolean open = WifiConnectHelper.WifiSecurityUtil.isOpen(type);

			// Saves the BSSID, password and SSID with the open flag and the rememberNetwork flag,
			// each stored as 1 or 0, before connecting.
			activity.saveNetworkInfo(activity.targetNetwork.BSSID, activity.password, activity.targetNetwork.SSID,
					open ? 1 : 0, activity.rememberNetwork ? 1 : 0);
			try {
				// Wait some time
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			activity.removeWifiEncryptInfo(activity.targetNetwork);

			// Open networks are joined with a null password.
			if (open) {
				WifiConnectHelper.connect(activity, activity.wifiManager,
						activity.targetNetwork, null, openNetworksKept);
			} else {
				WifiConnectHelper.connect(activity, activity.wifiManager,
						activity.targetNetwork, activity.password, openNetworksKept);
			}
		}

		long start = System.currentTimeMillis();
		// Polls without pause for up to 60 s; this loop is skipped when targetNetwork is null,
		// which leaves connected false.
		while (activity.targetNetwork != null && (System.currentTimeMillis() - start < 60000) && (!activity.stopRequested)) {
			WifiInfo wifiInfo = activity.wifiManager
					.getConnectionInfo();
			boolean joined = false;

			if (wifiInfo != null) {
				NetworkInfo.DetailedState state = WifiInfo
						.getDetailedStateOf(wifiInfo.getSupplicantState());

				// Counts as joined when fully connected, or while obtaining an address once a
				// nonzero IP is reported; FAILED and every other state keep the loop waiting.
				if ((state == NetworkInfo.DetailedState.CONNECTED)
						|| ((state == NetworkInfo.DetailedState.OBTAINING_IPADDR) && (wifiInfo
								.getIpAddress() != 0))) {

					activity.removeWifiEncryptInfo(activity.targetNetwork.BSSID,
							activity.password);
					joined = true;
				} else {
					NetworkInfo.DetailedState failed = android.net.NetworkInfo.DetailedState.FAILED;
					if (state == failed) {
						joined = false;
					} else {
						joined = false;
					}
				}
			}

			if (joined) {
				// connected holds connectDevice's result and is read by showResult; doConnect
				// itself always returns an empty string.
				connected = activity.connectDevice();
				break;
			}

		}

		return "";
	}

	/**
	 * Runs on the UI thread after the background work; any exception, including one from
	 * dismissing the dialog, is swallowed.
	 */
	public void showResult(String result) {
		try {
			progressDialog.dismiss();
			if (!connected) {
				Toast.makeText(activity.getApplicationContext(),
						activity.getResources().getString(R.string.nodevices),
						Toast.LENGTH_LONG).show();
				activity.setResult(1);
				activity.finish();
			}
		} catch (Exception e) {
		}
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return doConnect();
	}

	public void onPostExecute(Object result) {
		showResult((String) result);
	}

	protected void onPreExecute() {
		progressDialog = new ProgressDialog(activity);
		progressDialog.setTitle(activity.progressTitle);
		progressDialog.setMessage(activity.progressMessage);
		progressDialog.setCancelable(true);
		progressDialog.setIndeterminate(true);
		// connected starts false on each run, so showResult reports failure unless the join loop
		// succeeds; resultShown on the activity is cleared too.
		connected = false;
		activity.resultShown = false;
		try {
			progressDialog.show();
		} catch (Exception e) {
		}
	}
}
