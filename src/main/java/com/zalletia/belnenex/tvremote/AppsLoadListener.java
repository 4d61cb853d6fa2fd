/*
 * Callback fired once the app list has been loaded, either from the stored copy or from the
 * socket.
 */
package com.zalletia.belnenex.tvremote;

public abstract interface AppsLoadListener
{
  public abstract void onAppsLoaded();
}
