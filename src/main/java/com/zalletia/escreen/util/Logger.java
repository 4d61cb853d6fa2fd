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

	/** The other version's form: a tag of its own with the message. */
	public static int d(String tag, String msg) {
		if (!enabled || msg == null)
			return -1;
		return Log.d(tag, msg);
	}

	public static int debug(String tag, String msg) {
		return d(tag, msg);
	}

	/** Logs the message followed by the arguments. */
	public static int logArgs(String tag, String msg, Object... args) {
		return d(tag, msg + " " + java.util.Arrays.deepToString(args));
	}
}
