/*
 * Drains the activity's event queue on the sender thread, addressing each reading before sending
 * it.
 */
package com.belnenex.sensormonitor;

import android.util.Log;

/**
 * Takes samples (command 257) from activity.eventQueue and sends each one to remoteIp:12305.
 */
class SensorSender implements Runnable{

	final sensorMonitorActivity activity;

	SensorSender(sensorMonitorActivity activity) {

		this.activity = activity;
	}
	
	@Override
	public void run() {
		
		try {

			while (!activity.senderThread.isInterrupted()) {

				// take blocks until a reading arrives. Interrupting the thread from stopSender
				// makes it throw, and the catch below then lets the thread end.
				SensorReading sr = (SensorReading) activity.eventQueue.take();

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
