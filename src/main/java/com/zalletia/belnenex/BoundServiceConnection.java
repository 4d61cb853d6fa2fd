package com.zalletia.belnenex;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Keeps ProFileActivity bound to the web server, so that it runs while the device fetches files.
 */
class BoundServiceConnection implements ServiceConnection {
	final ProFileActivity activity;

	BoundServiceConnection(ProFileActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
	}
}
