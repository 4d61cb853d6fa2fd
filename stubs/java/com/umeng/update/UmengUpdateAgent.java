// Stand-in for the Umeng update SDK's UmengUpdateAgent, which no registry serves.
// It asks no update server: the app's own update check is com.zalletia.update.AppUpdater.
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {
	public static void update(Context context) {
	}
}
