package com.belnenex.sensormonitor;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;

/**
 * A UDP socket bound to a port, from which packets are received one at a time.
 */
public class DatagramServer {
	private DatagramSocket socket;

	public DatagramServer(int port) {
		try {
			// Several screens listen on the same port: each may bind it.
			socket = new DatagramSocket(null);
			socket.setReuseAddress(true);
			socket.bind(new InetSocketAddress(port));
		} catch (SocketException e) {
			e.printStackTrace();
		}
	}

	public DatagramSocket getSocket() {
		return socket;
	}

	/** Blocks for the next packet; null once the socket is closed. */
	public UdpPacket receive() {
		if (socket == null) {
			return null;
		}
		UdpPacket packet = new UdpPacket(new byte[1024], 1024);
		try {
			socket.receive(packet.getPacket());
		} catch (IOException e) {
			return null;
		}
		packet.setTimestamp(System.currentTimeMillis());
		return packet;
	}

	public void close() {
		if (socket != null) {
			socket.close();
		}
	}
}
