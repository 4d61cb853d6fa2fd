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

	private boolean cancelled = false;

	final AutoConnectWifiActivity activity;
	private ProgressDialog progressDialog;
	private boolean connected;

	public WifiConnectTask(AutoConnectWifiActivity autoconnectwifi) {
		super();
		cancelled = false;
		activity = autoconnectwifi;
	}

	public WifiConnectTask(AutoConnectWifiActivity autocoonectwifi,
			boolean paramBoolean) {
		super();
		cancelled = paramBoolean;
		activity = autocoonectwifi;
	}

	protected String doConnect(String... paramArrayOfString) {

		if (cancelled) {
			activity.prepareScan();

			boolean tag = false;
			long l1 = System.currentTimeMillis();
			while (System.currentTimeMillis() - l1 < 20000 && !activity.stopRequested) {
				activity.wifiManager.startScan();
				List localList = activity.wifiManager.getScanResults();
				if (localList != null) {
					Iterator localIterator = localList.iterator();
					while (localIterator.hasNext()) {
						ScanResult localScanResult = (ScanResult) localIterator.next();
						if (localScanResult.SSID.equalsIgnoreCase(activity.deviceInfo
								.getSsid())) {
							activity.targetNetwork = localScanResult;
							tag = true;
							break;
						}
					}
				}
				if (tag) {
					break;
				}
			}

		}

		if (activity.targetNetwork != null) {
			int i = Settings.Secure.getInt(activity.getContentResolver(),
					"wifi_num_open_networks_kept", 10);
			String type = WifiConnectHelper.WifiSecurityUtil.getSecurityType(activity.targetNetwork);
			boolean tag = WifiConnectHelper.WifiSecurityUtil.isOpen(type);

			activity.saveNetworkInfo(activity.targetNetwork.BSSID, activity.password, activity.targetNetwork.SSID,
					tag ? 1 : 0, activity.rememberNetwork ? 1 : 0);
			try {
				// Wait some time
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			activity.removeWifiEncryptInfo(activity.targetNetwork);

			if (tag) {
				WifiConnectHelper.connect(activity, activity.wifiManager,
						activity.targetNetwork, null, i);
			} else {
				WifiConnectHelper.connect(activity, activity.wifiManager,
						activity.targetNetwork, activity.password, i);
			}
		}

		long l1;
		l1 = System.currentTimeMillis();
		while (activity.targetNetwork != null && (System.currentTimeMillis() - l1 < 60000) && (!activity.stopRequested)) {
			WifiInfo localWifiInfo = activity.wifiManager
					.getConnectionInfo();
			boolean bool = false;

			if (localWifiInfo != null) {
				NetworkInfo.DetailedState localDetailedState = WifiInfo
						.getDetailedStateOf(localWifiInfo.getSupplicantState());

				if ((localDetailedState == NetworkInfo.DetailedState.CONNECTED)
						|| ((localDetailedState == NetworkInfo.DetailedState.OBTAINING_IPADDR) && (localWifiInfo
								.getIpAddress() != 0))) {

					activity.removeWifiEncryptInfo(activity.targetNetwork.BSSID,
							activity.password);
					bool = true;
				} else {
					NetworkInfo.DetailedState failed = android.net.NetworkInfo.DetailedState.FAILED;
					if (localDetailedState == failed) {
						bool = false;
					} else {
						bool = false;
					}
				}
			}

			if (bool) {
				connected = activity.connectDevice();
				break;
			}

		}

		return "";
	}

	public void showResult(String paramString) {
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
	protected Object doInBackground(Object[] paramArrayOfObject) {
		return doConnect();
	}

	public void onPostExecute(Object paramObject) {
		showResult((String) paramObject);
	}

	protected void onPreExecute() {
		progressDialog = new ProgressDialog(activity);
		progressDialog.setTitle(activity.progressTitle);
		progressDialog.setMessage(activity.progressMessage);
		progressDialog.setCancelable(true);
		progressDialog.setIndeterminate(true);
		connected = false;
		activity.resultShown = false;
		try {
			progressDialog.show();
		} catch (Exception e) {
		}
	}
}
