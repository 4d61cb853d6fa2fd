/*
 * Callback that ConnectTask installs in hotspot mode: when authentication succeeds, it records the
 * task's socket, ip, name and port as the app's connection and then logs the success.
 */
package com.zalletia.belnenex;

import android.util.Log;

class AuthSuccessCallback implements AuthCallback {
	
	/** The connect task. */
	final ConnectTask connectTask;
	
	AuthSuccessCallback(ConnectTask connectTask) {

		this.connectTask = connectTask;
	}

	@Override
	public void onAuthSuccess() {

		this.connectTask.mainActivity.app.setConnection(
				this.connectTask.socket, this.connectTask.deviceIp,
				this.connectTask.deviceName, this.connectTask.devicePort);
		Log.d("belnenex","auth password success");

	}
	
}
