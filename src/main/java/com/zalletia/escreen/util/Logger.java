package com.zalletia.escreen.util;

import android.util.Log;

public final class Logger {
	private static String tag = "belnenex";
	public static boolean enabled = false;

	/**
	 * Returns -1 when logging is off or msg is null; otherwise returns what Log.d returns.
	 */
	public static int debug(String msg) {
		if(!enabled)
			return -1;
		
		if (msg == null)
			return -1;
		return Log.d(tag, msg);
	}
	
	public static int error(String msg) {
		if(!enabled)
			return -1;
		
		if (msg == null)
			return -1;
		return Log.e(tag, msg);
	}
}
