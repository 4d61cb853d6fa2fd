/*
 * Infers whether the soft keyboard is showing after each layout: when the root view is more than
 * 100 pixels taller than the mirror view, for example 1920 against 1100, the keyboard is taken as
 * shown.
 */
package com.zalletia.belnenex.tvremote;

import android.view.ViewTreeObserver;

class SoftKeyboardLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener
{
  final RemoteMainActivity activity;
  
  SoftKeyboardLayoutListener(RemoteMainActivity activity)
  {
    this.activity = activity;
  }
  
  public void onGlobalLayout()
  {
    int heightDiff = activity.rootMirrorView.getRootView().getHeight() - activity.rootMirrorView.getHeight();
    if (heightDiff > 100) {
      activity.softInputShown = true;
    } else {
        activity.softInputShown = false;
    }
  }
}
