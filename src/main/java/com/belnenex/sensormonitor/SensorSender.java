package com.belnenex.sensormonitor;

import android.hardware.SensorEvent;
import android.util.Log;

/**
 * Takes events from activity.eventQueue and sends each one to remoteIp:12305 as command 257.
 */
class SensorSender implements Runnable{

	final sensorMonitorActivity activity;

	SensorSender(sensorMonitorActivity activity) {

		this.activity = activity;
	}
	
	@Override
	public void run() {
		
		try {

			// The flag is checked between events. An interrupt during take() throws instead,
			// leaving through the catch below.
			while (!activity.senderThread.isInterrupted()) {

				SensorEvent event = (SensorEvent) activity.eventQueue.take();

				SensorReading sr = new SensorReading(257);
				sr.setFromEvent(event);
				sr.setAddress(activity.remoteIp);
				sr.setPort(12305);
			
			  	  
				sr.send();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("sensormonitor","the thread exit...........");
		}
		
	}

	
}
