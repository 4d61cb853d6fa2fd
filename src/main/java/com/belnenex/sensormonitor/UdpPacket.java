/*
 * Wraps a DatagramPacket, either built around a caller's receive buffer or left empty for
 * subclasses, and exposes the received bytes as a cached copy.
 */
package com.belnenex.sensormonitor;

import java.net.DatagramPacket;

public class UdpPacket {

	private long timestamp;
	private DatagramPacket packet = null;
	private String tag = "";
	private byte[] data = null;

	protected UdpPacket() {
		
	}
	
	
	public UdpPacket(byte[] bytes, int length) {
		packet = new DatagramPacket(bytes, length);
	}

	public DatagramPacket getPacket() {

		return packet;
	}

	public void setTimestamp(long t) {
		timestamp = t;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}
	
	/**
	 * The first call copies getLength() bytes from the start of the packet's buffer and caches
	 * them, so a later receive into the same packet is not seen. A 1500-byte buffer holding a
	 * 20-byte datagram yields 20 bytes.
	 */
	public byte[] getData() {
	        if (data != null) {
	            return data;
	        } else {
	        DatagramPacket p = getPacket();
	        int len = p.getLength();
	        data = new byte[len];
	        System.arraycopy(p.getData(), 0, data, 0, len);
	        return data;
	        }
	    }

	    @Override
	    public String toString() {
	        // Decodes the bytes with the platform default charset.
	        return new String(getData());
	    }

	
}
