package com.zalletia.belnenex;

import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * Waits up to 30 s for the phone to be on the network, checking the dialog's callback every
 * 500 ms once it is, until the callback returns true; then closes the progress dialog.
 */
class WifiConnectPoller implements Runnable {
	final WifiConnectDialog dialog;
	private final WifiManager wifiManager;
	private final String quotedSsid;

	WifiConnectPoller(WifiConnectDialog dialog, WifiManager wifiManager, String quotedSsid) {
		this.dialog = dialog;
		this.wifiManager = wifiManager;
		this.quotedSsid = quotedSsid;
	}

	@Override
	public void run() {
		long start = System.currentTimeMillis();
		boolean done = false;
		while (!done && System.currentTimeMillis() - start < 30000) {
			WifiInfo info = wifiManager.getConnectionInfo();
			if (info != null && info.getIpAddress() != 0 && quotedSsid.equals(info.getSSID()) && dialog.callback != null) {
				done = dialog.callback.check();
			}
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				break;
			}
		}
		dialog.progressDialog.dismiss();
	}
}
