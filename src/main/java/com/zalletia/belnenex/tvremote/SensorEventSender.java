package com.zalletia.belnenex.tvremote;

import com.belnenex.sensormonitor.SensorReading;

class SensorEventSender implements Runnable
{
  final RemoteMainActivity activity;
  
  SensorEventSender(RemoteMainActivity paramRemoteMainActivity)
  {
    activity = paramRemoteMainActivity;
  }
  
  public void run()
  {
    try
    {
      for (;;)
      {
        boolean bool = activity.inputThread.isInterrupted();
        if (bool) {
          break;
        }
        SensorReading localSensorReading = (SensorReading)activity.sensorEvents.take();
        localSensorReading.setAddress(activity.deviceIp);
        localSensorReading.setPort(12305);
        localSensorReading.send();
      }
      return;
    }
    catch (Exception localException) {
      localException.printStackTrace();
    } finally {
      // A sender that a resume has already replaced leaves the new one in place.
      if (activity.inputThread == Thread.currentThread()) {
        activity.inputThread = null;
      }
    }
  }
}
