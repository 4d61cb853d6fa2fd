/*
 * Binds to the speaker service and keeps its interface in mainActivity.httpServer, which is where
 * ConnectTask reads the auth port from.
 */
package com.zalletia.belnenex;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

class SpeakerServiceConnection implements ServiceConnection {
	
	/** The main activity. */
	final MainActivity mainActivity;
	
	/**
	 * Instantiates a new speaker service connection.
	 */
	SpeakerServiceConnection(MainActivity mainActivity) {

		this.mainActivity = mainActivity;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		
		this.mainActivity.httpServer = HttpServerStub.asInterface(service);

	}

	/**
	 * Disconnection leaves httpServer unchanged.
	 */
	@Override
	public void onServiceDisconnected(ComponentName name) {
		
	}

}
