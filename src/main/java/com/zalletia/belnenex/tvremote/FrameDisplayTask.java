/*
 * Display loop, run on its own thread at urgent-display priority: takes each encoded frame from
 * the activity's frame queue, decodes it into screenBitmap and sends message 0 to the activity's
 * handler. The loop ends once stopRequested is true.
 */
package com.zalletia.belnenex.tvremote;

import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.ByteArrayOutputStream;

class FrameDisplayTask implements Runnable
{
  final RemoteMainActivity activity;
  
  FrameDisplayTask(RemoteMainActivity activity)
  {
    this.activity = activity;
  }
  
  public void run()
  {
    android.os.Process.setThreadPriority(android.os.Process.myTid(), android.os.Process.THREAD_PRIORITY_URGENT_DISPLAY);
    while (!activity.stopRequested) {
      try
      {
        if (activity.frameQueue.size() > 1) {
          Log.d("displayThread", "mBitmapDataQueue.size() > 1, remove 1 jpg");
        }
        // take blocks until FrameReceiver offers a frame; an interruption or decoding exception is
        // swallowed and the loop checks stopRequested again.
        byte[] array = ((ByteArrayOutputStream)activity.frameQueue.take()).toByteArray();
        activity.screenBitmap = BitmapFactory.decodeByteArray(array, 0, array.length);
        activity.handler.sendEmptyMessage(0);
      }
      catch (Exception e) {}
    }
  }
}
