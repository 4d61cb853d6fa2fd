package com.zalletia.belnenex.tvremote;

import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.ByteArrayOutputStream;

class FrameDisplayTask implements Runnable
{
  final RemoteMainActivity activity;
  
  FrameDisplayTask(RemoteMainActivity paramRemoteMainActivity)
  {
    activity = paramRemoteMainActivity;
  }
  
  public void run()
  {
    android.os.Process.setThreadPriority(android.os.Process.myTid(), -8);
    while (!activity.stopRequested) {
      try
      {
        if (activity.commandQueue.size() > 1) {
          Log.d("displayThread", "mBitmapDataQueue.size() > 1, remove 1 jpg");
        }
        byte[] array = ((ByteArrayOutputStream)activity.commandQueue.take()).toByteArray();
        activity.screenBitmap = BitmapFactory.decodeByteArray(array, 0, array.length);
        activity.handler.sendEmptyMessage(0);
      }
      catch (Exception localException) {}
    }
  }
}
