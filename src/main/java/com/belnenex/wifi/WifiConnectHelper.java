package com.belnenex.wifi;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.util.List;

/**
 * Joins a scanned Wi-Fi network: saves a configuration for it with the password its security type
 * needs, keeps at most the given number of saved open networks, and enables it.
 */
public class WifiConnectHelper {

	public static boolean connect(Context context, WifiManager wifiManager, ScanResult network, String password,
			int numOpenNetworksKept) {
		String type = WifiSecurityUtil.getSecurityType(network);
		WifiConfiguration config = new WifiConfiguration();
		config.SSID = "\"" + network.SSID + "\"";
		config.BSSID = network.BSSID;
		if (WifiSecurityUtil.isOpen(type)) {
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			removeOldOpenNetworks(wifiManager, numOpenNetworksKept - 1);
		} else if (WifiSecurityUtil.WEP.equals(type)) {
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
			config.wepKeys[0] = "\"" + password + "\"";
			config.wepTxKeyIndex = 0;
		} else {
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
			config.preSharedKey = "\"" + password + "\"";
		}
		int id = wifiManager.addNetwork(config);
		return id != -1 && wifiManager.enableNetwork(id, true);
	}

	/** Removes the oldest saved open networks until at most keep of them are left. */
	private static void removeOldOpenNetworks(WifiManager wifiManager, int keep) {
		List<WifiConfiguration> saved = wifiManager.getConfiguredNetworks();
		if (saved == null) {
			return;
		}
		int open = 0;
		for (WifiConfiguration config : saved) {
			if (isOpen(config)) {
				open++;
			}
		}
		for (WifiConfiguration config : saved) {
			if (open > keep && isOpen(config)) {
				wifiManager.removeNetwork(config.networkId);
				open--;
			}
		}
	}

	private static boolean isOpen(WifiConfiguration config) {
		return config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE) && config.wepKeys[0] == null;
	}

	public static class WifiSecurityUtil {
		static final String OPEN = "Open", WEP = "WEP", PSK = "WPA";

		/** The security type that the network's capabilities announce. */
		public static String getSecurityType(ScanResult network) {
			String capabilities = network.capabilities == null ? "" : network.capabilities;
			if (capabilities.contains(WEP)) {
				return WEP;
			}
			if (capabilities.contains("PSK") || capabilities.contains("WPA") || capabilities.contains("EAP")) {
				return PSK;
			}
			return OPEN;
		}

		public static boolean isOpen(String type) {
			return OPEN.equals(type);
		}
	}
}
