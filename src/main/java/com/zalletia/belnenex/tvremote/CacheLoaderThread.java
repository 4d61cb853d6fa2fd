/*
 * Background loader started by AppsInfoCache.startLoader: drains stale input, sends the app list
 * request with a 3000 ms read timeout and runs fetchApps. On success it notifies the cache's
 * listener; on failure it starts another loader unless stopLoading has set the stopped flag. The
 * listener is called on this thread, not the UI thread.
 */
package com.zalletia.belnenex.tvremote;

import android.util.Log;

import java.io.IOException;
import java.net.Socket;
import java.net.SocketException;

class CacheLoaderThread extends Thread
{
  final AppsInfoCache cache;
  Socket socket;
  
  CacheLoaderThread(AppsInfoCache cache, Socket socket)
  {
    super();
    this.cache = cache;
    this.socket = socket;
  }
  
  public void run()
  {
    this.cache.drainSocket(this.socket);
    if (this.socket != null) {
      try
      {
        this.socket.setSoTimeout(3000);
        this.socket.getOutputStream().write("GETAPPINFOSEVNET\r\n1\r\n\r\n".getBytes());
        this.socket.getOutputStream().flush();
      }
      catch (IOException e)
      {
        e.printStackTrace();
      }
      boolean fetched = this.cache.fetchApps(this.socket);
      if (fetched)
      {
        if (this.cache.stopped) {
          // Returning here skips the timeout reset at the end.
          return;
        }
        if (this.cache.listener != null) {
          this.cache.listener.onAppsLoaded();
        }
      }
      else
      {
        Log.e("belnenex", "loading the apps info error,try again");
        if (this.cache.stopped) {
          return;
        }
        // Each retry runs in a new thread; the chain ends only when a fetch succeeds or stopped is
        // set.
        this.cache.startLoader(this.socket);
      }
      try
      {
        this.socket.setSoTimeout(500);
      }
      catch (SocketException e) {}
    }
  }
}
