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
	SpeakerServiceConnection(MainActivity mainActivityVar) {

		this.mainActivity = mainActivityVar;
	}

	@Override
	public void onServiceConnected(ComponentName arg0, IBinder arg1) {
		
		// ConnectTask reads the port from this httpServer.
		this.mainActivity.httpServer = HttpServerStub.asInterface(arg1);

	}

	/**
	 * Disconnection leaves httpServer as it was.
	 */
	@Override
	public void onServiceDisconnected(ComponentName arg0) {
		
	}

}
