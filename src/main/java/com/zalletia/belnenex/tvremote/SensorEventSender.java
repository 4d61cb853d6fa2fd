/*
 * Sender loop for queued sensor readings: each one taken from the activity's queue is addressed to
 * the device IP on port 12305 and sent. take blocks until a reading arrives, so the isInterrupted
 * check only runs between readings; an interrupt during take raises an exception, which ends the
 * loop.
 */
package com.zalletia.belnenex.tvremote;

import com.belnenex.sensormonitor.SensorReading;

class SensorEventSender implements Runnable
{
  final RemoteMainActivity activity;
  
  SensorEventSender(RemoteMainActivity activity)
  {
    this.activity = activity;
  }
  
  public void run()
  {
    try
    {
      for (;;)
      {
        boolean interrupted = activity.inputThread.isInterrupted();
        if (interrupted) {
          break;
        }
        SensorReading reading = (SensorReading)activity.sensorEvents.take();
        reading.setAddress(activity.deviceIp);
        reading.setPort(12305);
        reading.send();
      }
      return;
    }
    catch (Exception e) {
      e.printStackTrace();
    } finally {
      // A sender that a resume has already replaced leaves the new one in place.
      if (activity.inputThread == Thread.currentThread()) {
        activity.inputThread = null;
      }
    }
  }
}
