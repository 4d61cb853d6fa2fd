/*
 * Splits an "ip:port" address, closes any socket the app already holds, then opens a new one and
 * records it in the app, or clears the app's connection when opening fails.
 */
package com.zalletia.belnenex.tvremote;

import com.zalletia.belnenex.ContextApp;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Replaces the app's device connection with one to "ip:port" (port 2012 when left out).
 */
class DeviceConnector {
	private final ContextApp app;

	DeviceConnector(ContextApp app) {
		this.app = app;
	}

	boolean connect(String address) {
		String ip = address;
		int port = 2012;
		// The last colon is used, and a colon at index 0 is not split, so ":80" is taken whole as
		// the host; a port that is not a number throws here, before the old socket is touched.
		int colon = address.lastIndexOf(':');
		if (colon > 0) {
			ip = address.substring(0, colon);
			port = Integer.parseInt(address.substring(colon + 1));
		}
		Socket old = app.getSocket();
		if (old != null) {
			try {
				old.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		try {
			Socket socket = new Socket();
			// Connecting waits up to 3000 ms; reads then wait up to 6500 ms.
			socket.connect(new InetSocketAddress(ip, port), 3000);
			socket.setSoTimeout(6500);
			app.setConnection(socket, ip, port);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			// After a failure the app holds no socket.
			app.setConnection(null, null, 0);
			return false;
		}
	}
}
