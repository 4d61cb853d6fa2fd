package com.zalletia.belnenex.tvremote;

import android.hardware.SensorEvent;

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
        Object localObject = (SensorEvent)activity.sensorEvents.take();
        SensorReading localSensorReading = new SensorReading(257);
        localSensorReading.setFromEvent((SensorEvent)localObject);
        localSensorReading.setAddress(activity.deviceIp);
        localSensorReading.setPort(12305);
        localSensorReading.send();
      }
      return;
    }
    catch (Exception localException) {
      localException.printStackTrace();
    } finally {
      activity.inputThread = null;
    }
  }
}
