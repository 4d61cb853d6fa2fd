/*
 * Press and release callbacks; TouchHandler calls them on ACTION_DOWN and ACTION_UP.
 */
package com.zalletia.belnenex.tvremote;

public abstract interface TouchActionListener
{
  public abstract void onPress();
  
  public abstract void onRelease();
}
