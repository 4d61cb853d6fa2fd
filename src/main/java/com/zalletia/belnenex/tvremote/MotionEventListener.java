/*
 * Callback that receives each raw touch event TouchHandler sees, before the controller does.
 */
package com.zalletia.belnenex.tvremote;

import android.view.MotionEvent;

public abstract interface MotionEventListener
{
  public abstract void handleMotion(MotionEvent event);
}
