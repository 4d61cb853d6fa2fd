package com.zalletia.belnenex;

import java.io.IOException;
import java.net.Socket;

/**
 * Asks the device for its apps on the shared socket: drains what is pending, sends
 * GETAPPINFOSEVNET and reads the reply; message 8 when it arrived whole, 9 to try again.
 */
class ConnectionThread extends Thread {
	final ProFileActivity activity;
	private final Socket socket;

	ConnectionThread(ProFileActivity activity, Socket socket) {
		this.activity = activity;
		this.socket = socket;
	}

	@Override
	public void run() {
		activity.readLoop();
		boolean received = false;
		if (socket != null) {
			try {
				socket.setSoTimeout(3000);
				socket.getOutputStream().write("GETAPPINFOSEVNET\r\n1\r\n\r\n".getBytes());
				socket.getOutputStream().flush();
				received = activity.receiveData(socket);
				socket.setSoTimeout(500);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		activity.uiHandler.sendEmptyMessage(received ? 8 : 9);
	}
}
