/*
 * One sensor message: an x, y, z sample with accuracy and sensor type. It is filled from a
 * SensorEvent for sending, or built from a received packet through the SensorMessage constructor.
 * encode and decode share one fixed 20-byte big-endian layout.
 */
package com.belnenex.sensormonitor;

import android.hardware.SensorEvent;

public class SensorReading extends SensorMessage{

	
	private float x, y, z;
	private int sensorType,accuracy;
	 
	public SensorReading(int commandId) {
		super.setCommandId(commandId);

	}
	
	public SensorReading(UdpPacket p) {
		super(p);
	}
	
	/**
	 * Only the first three values are copied, so the event must carry at least three.
	 */
	public void setFromEvent(SensorEvent event){
		x = event.values[0];
		y = event.values[1];
		z = event.values[2];
		accuracy = event.accuracy;
		sensorType = event.sensor.getType();
	}
	
	@Override
	protected void decode(byte[] data) {
		
		// Layout: x at bytes 0–3, y at 4–7 and z at 8–11 as floats, then accuracy at 12–15 and
		// sensor type at 16–19 as ints. encode writes the same positions.
		x = ByteUtils.bytesToFloat(super.readBytes(data, 0, 3));
		y = ByteUtils.bytesToFloat(super.readBytes(data, 4, 7));
		z = ByteUtils.bytesToFloat(super.readBytes(data, 8, 11));
		accuracy =ByteUtils.bytesToInt(data, 12, 15);
		sensorType = ByteUtils.bytesToInt(data, 16, 19);
	   
	}


	@Override
	protected byte[] encode() {
		byte[] newByte = new byte[20];
	
		byte[] xByte = ByteUtils.floatToBytes(x);
		super.writeBytes(newByte, xByte, 0, 3);
		byte[] yByte = ByteUtils.floatToBytes(y);
		super.writeBytes(newByte, yByte, 4, 7);
		byte[] zByte = ByteUtils.floatToBytes(z);
		super.writeBytes(newByte, zByte, 8, 11);
		byte[] accuracyByte = ByteUtils.intToBytes(accuracy, 4);
		super.writeBytes(newByte, accuracyByte, 12, 15);
		byte[] sensorTypeByte = ByteUtils.intToBytes(sensorType, 4);
		super.writeBytes(newByte, sensorTypeByte, 16, 19);
		
		return newByte;	
	}


}
