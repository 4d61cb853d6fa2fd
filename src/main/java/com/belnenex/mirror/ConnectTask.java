package com.belnenex.mirror;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;

/**
 * Opens the mirroring session link to the TV and waits on it: when the TV closes it while the
 * session runs, the session reports status 1 (stop).
 */
class ConnectTask implements Runnable {
	final SocketSession session;

	ConnectTask(SocketSession session) {
		this.session = session;
	}

	@Override
	public void run() {
		try {
			session.socket.connect(new InetSocketAddress(session.address, session.port), 3000);
			InputStream in = session.socket.getInputStream();
			byte[] buffer = new byte[256];
			while (in.read(buffer) >= 0) {
			}
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		if (session.running && session.listener != null) {
			session.listener.onStatusCode(1);
		}
	}
}
