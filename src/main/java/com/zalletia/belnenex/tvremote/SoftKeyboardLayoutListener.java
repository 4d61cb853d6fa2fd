package com.zalletia.belnenex.tvremote;

import android.view.ViewTreeObserver;

class SoftKeyboardLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener
{
  final RemoteMainActivity activity;
  
  SoftKeyboardLayoutListener(RemoteMainActivity paramRemoteMainActivity)
  {
    activity = paramRemoteMainActivity;
  }
  
  public void onGlobalLayout()
  {
    int i = activity.rootMirrorView.getRootView().getHeight() - activity.rootMirrorView.getHeight();
    if (i > 100) {
      activity.softInputShown = true;
    } else {
        activity.softInputShown = false;
    }
  }
}
