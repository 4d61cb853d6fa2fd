package com.zalletia.belnenex.tvremote;

import java.io.ByteArrayOutputStream;

/**
 * Puts the device's screen frames together from their UDP packets. Each packet has a 44-byte
 * big-endian header (as escreen.util.PacketSender writes it): 1 at 0, stream type at 4, frame id
 * at 8 (long), total length at 16, packet index at 20, last index at 24, timestamp at 28 (long),
 * payload length at 36, direction at 40; the payload follows. A frame is handed on once all of its
 * packets arrived; a packet of a newer frame drops an unfinished older one.
 */
class PacketDispatcher {
	private FrameListener listener;
	private long frameId = -1;
	private byte[] frame;
	private boolean[] received;
	private int missing;

	static int readInt(byte[] buffer, int offset) {
		return ((buffer[offset] & 0xff) << 24) | ((buffer[offset + 1] & 0xff) << 16)
				| ((buffer[offset + 2] & 0xff) << 8) | (buffer[offset + 3] & 0xff);
	}

	static long readLong(byte[] buffer, int offset) {
		return ((long) readInt(buffer, offset) << 32) | (readInt(buffer, offset + 4) & 0xffffffffL);
	}

	void setListener(FrameListener listener) {
		this.listener = listener;
	}

	void dispatch(String from, byte[] packet) {
		long id = readLong(packet, 8);
		int total = readInt(packet, 16);
		int index = readInt(packet, 20);
		int last = readInt(packet, 24);
		int length = readInt(packet, 36);
		if (total <= 0 || index < 0 || index > last || length < 0 || 44 + length > packet.length
				|| index * 1400 + length > total) {
			return;
		}
		if (id != frameId || frame == null || frame.length != total || received.length != last + 1) {
			frameId = id;
			frame = new byte[total];
			received = new boolean[last + 1];
			missing = last + 1;
		}
		if (received[index]) {
			return;
		}
		System.arraycopy(packet, 44, frame, index * 1400, length);
		received[index] = true;
		if (--missing == 0 && listener != null) {
			ByteArrayOutputStream stream = new ByteArrayOutputStream(total);
			stream.write(frame, 0, total);
			frame = null;
			listener.onFrame(readInt(packet, 4), stream, true, from);
		}
	}
}
