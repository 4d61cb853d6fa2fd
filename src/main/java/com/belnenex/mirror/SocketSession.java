/*
 * Tracks a connection to port 52030 that a ConnectTask handles on a new thread; stop clears
 * running, interrupts that thread and closes the socket.
 */
package com.belnenex.mirror;

import java.net.Socket;

public class SocketSession {
	String address;
	Socket socket;
	Thread thread;
	StatusCallback listener;
	/**
	 * True from construction, so isRunning reports true even before start, until stop is called.
	 */
	boolean running = true;
	final int port = 52030;
	
	SocketSession(String address) {
		this.address = address;
	}
	
	void setListener(StatusCallback listener) {
		this.listener = listener;
	}
	
	boolean isRunning() {
		return running;
	}
	
	void start() {
		socket = new Socket();
		thread = new Thread(new ConnectTask(this));
		thread.start();
	}
	
	void stop() {
		try {
			running = false;
			if (thread != null) {
				thread.interrupt();
				thread = null;
			}
			
			if (socket != null) {
				socket.close();
				socket = null;
				System.gc();
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
}
