/*
 * Writes one command string to the app's shared device socket as default-charset bytes and
 * flushes; a failed write is printed and dropped.
 */
package com.belnenex.util;

import com.zalletia.belnenex.ContextApp;

import java.io.IOException;
import java.net.Socket;

/**
 * Writes one of MsgPassService's commands to the device socket.
 */
class CommandWriter implements Runnable {
	private final ContextApp app;
	private final String command;

	CommandWriter(ContextApp app, String command) {
		this.app = app;
		this.command = command;
	}

	@Override
	public void run() {
		Socket socket = app.getSocket();
		// Without a socket the command is silently dropped.
		if (socket != null) {
			try {
				socket.getOutputStream().write(command.getBytes());
				socket.getOutputStream().flush();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
