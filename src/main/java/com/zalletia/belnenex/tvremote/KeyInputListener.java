package com.zalletia.belnenex.tvremote;

import android.view.KeyEvent;

import com.zalletia.belnenex.tvremote.widget.TextInputListener;

class KeyInputListener
  implements TextInputListener
{
  final RemoteMainActivity activity;
  
  KeyInputListener(RemoteMainActivity paramRemoteMainActivity)
  {
    activity = paramRemoteMainActivity;
  }
  
  public boolean onKeyEvent(int paramInt, KeyEvent paramKeyEvent)
  {
    if (paramKeyEvent.getAction() == 1) {}
    return false;
  }
  
  public boolean onTextInput(CharSequence paramCharSequence)
  {
	  activity.remoteController.sendText(new StringBuilder("0 ").append(paramCharSequence.toString()).toString(), 1);
    return false;
  }
}
