/*
 * Static helpers with no shared state: the phone's Wi-Fi address as text, a length as a clock
 * string, whether a time falls today or yesterday in the local calendar, and a time formatted by a
 * pattern in the default locale.
 */
package app.common;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.text.format.Formatter;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Values of the phone that the other version's screens show.
 */
public class AppConstants {

	/** The phone's Wi-Fi address, or loopback while it has none. */
	public static String getIpAddress(Context context) {
		WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		// A missing WifiManager is treated like no connection, so both cases return loopback.
		int ip = wifiManager == null ? 0 : wifiManager.getConnectionInfo().getIpAddress();
		return ip == 0 ? "127.0.0.1" : Formatter.formatIpAddress(ip);
	}

	/** A length in milliseconds as m:ss, or h:mm:ss from an hour on. */
	public static String formatDuration(long millis) {
		// Integer division drops leftover milliseconds: 3725000 gives 3725 s, shown as 1:02:05,
		// and 125999 gives 2:05.
		long seconds = millis / 1000;
		return seconds >= 3600 ? String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60)
				: String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
	}

	public static boolean isToday(long millis) {
		return daysAgo(millis) == 0;
	}

	public static boolean isYesterday(long millis) {
		return daysAgo(millis) == 1;
	}

	private static int daysAgo(long millis) {
		Calendar day = Calendar.getInstance();
		day.setTimeInMillis(millis);
		Calendar today = Calendar.getInstance();
		// Checks today, then today moved back one day, so Calendar handles month and year ends;
		// future or older times fall through to -1.
		for (int days = 0; days < 2; days++) {
			if (day.get(Calendar.YEAR) == today.get(Calendar.YEAR) && day.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR)) {
				return days;
			}
			today.add(Calendar.DAY_OF_YEAR, -1);
		}
		return -1;
	}

	public static String formatDate(String pattern, long millis) {
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
	}
}
