package com.zalletia.belnenex.tvremote;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

class FrameReceiver implements FrameListener
{
  final RemoteMainActivity activity;
  
  FrameReceiver(RemoteMainActivity paramRemoteMainActivity)
  {
    activity = paramRemoteMainActivity;
  }
  
  public void onFrame(int paramInt, ByteArrayOutputStream paramByteArrayOutputStream, boolean paramBoolean, String paramString)
  {
    if (paramBoolean)
    {
      ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream(paramByteArrayOutputStream.size());
      try
      {
        paramByteArrayOutputStream.writeTo(localByteArrayOutputStream);
      }
      catch (IOException localIOException)
      {
        localIOException.printStackTrace();
      }
      activity.currentCount = System.currentTimeMillis();
      if (activity.lastCount == 0L) {
        activity.lastCount = System.currentTimeMillis();
      }
      activity.receivedCount = (1L + activity.receivedCount);
      activity.elapsedSeconds = localByteArrayOutputStream.size();
      activity.commandQueue.clear();
      activity.commandQueue.offer(localByteArrayOutputStream);
      activity.lastReceiveTime = activity.lastRequestTime;
    }
  }
}
