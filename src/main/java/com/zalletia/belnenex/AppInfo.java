package com.zalletia.belnenex;

import android.os.Build;

/**
 * The phone as the device names it, sent with the photos it is asked to show.
 */
class AppInfo {
	static String name = Build.MODEL;
}
