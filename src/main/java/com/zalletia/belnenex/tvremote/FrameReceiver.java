/*
 * Receives frames and passes only complete ones to the display thread. Each complete frame is
 * copied into its own stream, and the copy replaces whatever is queued, so the display thread
 * decodes the newest frame.
 */
package com.zalletia.belnenex.tvremote;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

class FrameReceiver implements FrameListener
{
  final RemoteMainActivity activity;
  
  FrameReceiver(RemoteMainActivity activity)
  {
    this.activity = activity;
  }
  
  public void onFrame(int streamType, ByteArrayOutputStream frame, boolean complete, String from)
  {
    if (complete)
    {
      ByteArrayOutputStream copy = new ByteArrayOutputStream(frame.size());
      try
      {
        frame.writeTo(copy);
      }
      catch (IOException e)
      {
        e.printStackTrace();
      }
      activity.currentTime = System.currentTimeMillis();
      // lastTime is set only by the first frame, so it marks when receiving started.
      if (activity.lastTime == 0L) {
        activity.lastTime = System.currentTimeMillis();
      }
      activity.receivedCount = (1L + activity.receivedCount);
      activity.frameSize = copy.size();
      // Clearing before offer keeps at most the newest frame waiting for the display thread.
      activity.frameQueue.clear();
      activity.frameQueue.offer(copy);
      activity.lastReceiveTime = activity.lastRequestTime;
    }
  }
}
