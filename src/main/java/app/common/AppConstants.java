package app.common;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.text.format.Formatter;

/**
 * Values of the phone that the other version's screens show.
 */
public class AppConstants {

	/** The phone's Wi-Fi address, or loopback while it has none. */
	public static String getIpAddress(Context context) {
		WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		int ip = wifiManager == null ? 0 : wifiManager.getConnectionInfo().getIpAddress();
		return ip == 0 ? "127.0.0.1" : Formatter.formatIpAddress(ip);
	}
}
