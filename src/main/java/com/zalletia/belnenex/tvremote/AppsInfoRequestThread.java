/*
 * Requests the app list over the socket on a background thread and reports the result to the
 * activity's handler: message 1 when fetchApps succeeds, 2 otherwise. Pending input is drained
 * first, the request is sent with a 3000 ms read timeout, and the timeout is set back to 500 ms
 * afterwards.
 */
package com.zalletia.belnenex.tvremote;

import java.io.IOException;
import java.net.Socket;
import java.net.SocketException;

class AppsInfoRequestThread extends Thread
{
  final AppsHelperActivity activity;
  Socket socket;
  
  AppsInfoRequestThread(AppsHelperActivity activity, Socket socket)
  {
    super();
    this.activity = activity;
    this.socket = socket;
  }
  
  public void run()
  {
    activity.drainSocket();
    if (socket != null) {
      try
      {
        socket.setSoTimeout(3000);
        socket.getOutputStream().write("GETAPPINFOSEVNET\r\n1\r\n\r\n".getBytes());
        socket.getOutputStream().flush();
      }
      catch (IOException e)
      {
        e.printStackTrace();
      }
      if (activity.fetchApps(socket)) {
        activity.handler.sendEmptyMessage(1);
      } else {
          activity.handler.sendEmptyMessage(2);
      }
      try
      {
        socket.setSoTimeout(500);
      }
      catch (SocketException e) {}
    }
  }
}
