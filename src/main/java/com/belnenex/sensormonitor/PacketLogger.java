/*
 * Handles each packet a responder delivers by decoding it into a SensorReading and logging its
 * command id.
 */
package com.belnenex.sensormonitor;

import android.util.Log;

class PacketLogger implements PacketListener {

	final sensorMonitorActivity activity;

	PacketLogger(sensorMonitorActivity activity) {

		this.activity = activity;
	}

	@Override
	public void onPacket(UdpPacket p) {

		SensorReading msg = new SensorReading(p);
	 	Log.e("sensormonitor", "receive ..................." + msg.getCommandId()); 	
	
	}
}
