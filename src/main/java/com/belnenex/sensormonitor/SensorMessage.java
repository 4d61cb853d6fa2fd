package com.belnenex.sensormonitor;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * A sensor message of the UDP link on port 12305: a big-endian header of the command id (bytes
 * 0-3) and the payload length (bytes 4-7), then the payload that the subclass encodes.
 */
public abstract class SensorMessage {
	private int commandId;
	private String address;
	private int port;

	protected SensorMessage() {
	}

	/**
	 * Reads a received message; one shorter than its header is left empty, and one whose payload is
	 * shorter than the subclass's own (the length of its still-empty encoding) keeps only its command id.
	 */
	protected SensorMessage(UdpPacket packet) {
		byte[] data = packet.getData();
		if (data.length >= 8) {
			commandId = ByteUtils.bytesToInt(data, 0, 3);
			int length = Math.min(ByteUtils.bytesToInt(data, 4, 7), data.length - 8);
			if (length > 0 && length >= encode().length) {
				decode(readBytes(data, 8, 8 + length - 1));
			}
		}
	}

	public void setCommandId(int commandId) {
		this.commandId = commandId;
	}

	public int getCommandId() {
		return commandId;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setPort(int port) {
		this.port = port;
	}

	/** The bytes from..to (inclusive) of data. */
	protected byte[] readBytes(byte[] data, int from, int to) {
		byte[] bytes = new byte[to - from + 1];
		System.arraycopy(data, from, bytes, 0, bytes.length);
		return bytes;
	}

	/** Copies src into dst at from..to (inclusive). */
	protected void writeBytes(byte[] dst, byte[] src, int from, int to) {
		System.arraycopy(src, 0, dst, from, to - from + 1);
	}

	protected abstract void decode(byte[] data);

	protected abstract byte[] encode();

	/** Sends the message to the address and port set on it. */
	public void send() {
		byte[] payload = encode();
		byte[] message = new byte[8 + payload.length];
		writeBytes(message, ByteUtils.intToBytes(commandId, 4), 0, 3);
		writeBytes(message, ByteUtils.intToBytes(payload.length, 4), 4, 7);
		writeBytes(message, payload, 8, message.length - 1);
		DatagramSocket socket = null;
		try {
			socket = new DatagramSocket();
			socket.send(new DatagramPacket(message, message.length, InetAddress.getByName(address), port));
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (socket != null) {
				socket.close();
			}
		}
	}
}
