package com.zalletia.belnenex;

import com.belnenex.sensormonitor.PacketListener;
import com.belnenex.sensormonitor.SensorReading;
import com.belnenex.sensormonitor.UdpPacket;
import com.zalletia.belnenex.activity.KeyboardActivity;

/**
 * Opens the keyboard when the box asks for text (message 0x600 on UDP 12305), as the TV remote's
 * KeyboardControlListener does.
 */
class KeyEventListener implements PacketListener {
	final AirMouseActivity activity;

	KeyEventListener(AirMouseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPacket(UdpPacket packet) {
		if (new SensorReading(packet).getCommandId() == 1536) {
			activity.startActivityNoStack(KeyboardActivity.class);
		}
	}
}
