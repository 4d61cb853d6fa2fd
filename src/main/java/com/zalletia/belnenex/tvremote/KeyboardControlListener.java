/*
 * Handles keyboard-control packets from the device: command id 1536 sends message 3 to the
 * activity's handler, and any other id toggles the soft keyboard and then hides it from the hidden
 * edit field's window.
 */
package com.zalletia.belnenex.tvremote;

import android.view.inputmethod.InputMethodManager;

import com.zalletia.escreen.util.Logger;
import com.belnenex.sensormonitor.PacketListener;
import com.belnenex.sensormonitor.SensorReading;
import com.belnenex.sensormonitor.UdpPacket;

class KeyboardControlListener implements PacketListener {
	final RemoteMainActivity activity;

	KeyboardControlListener(RemoteMainActivity activity) {
		this.activity = activity;
	}

	public void onPacket(UdpPacket data) {

		// The packet is wrapped in a SensorReading only to read its command id.
		SensorReading reading = new SensorReading(data);

		int controlType = reading.getCommandId();

		Logger.debug("keyboardSocket start......controlType== " + controlType);

		if (controlType == 1536) {
			activity.handler.sendEmptyMessage(3);
		} else {
				activity.inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
				activity.inputMethodManager.hideSoftInputFromWindow(
						activity.pseudoEditText.getWindowToken(), 0);
		}
	}


}
