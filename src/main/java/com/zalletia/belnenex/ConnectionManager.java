package com.zalletia.belnenex;

import android.content.Context;
import android.content.Intent;

import java.net.Socket;

/**
 * Keeps the device connection up once ConnectTask made it: HeartBeatServer sends the heartbeats,
 * asks for the server's features and reconnects.
 */
class ConnectionManager {
	private final Context context;
	private Socket socket;
	private String deviceName;

	ConnectionManager(Context context) {
		this.context = context;
	}

	void setSocket(Socket socket) {
		this.socket = socket;
	}

	void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	/** On the phone's hotspot the auth is already sent, so the connection is handed on at once. */
	void setAuthCallback(AuthCallback callback) {
		callback.onAuthSuccess();
		start();
	}

	void start() {
		context.startService(new Intent(context, HeartBeatServer.class));
	}
}
