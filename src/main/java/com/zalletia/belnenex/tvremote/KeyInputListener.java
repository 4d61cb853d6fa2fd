/*
 * Forwards committed text from the text input widget to the remote controller, prefixed with "0 "
 * and sent with 1 as the second argument; key events are ignored and return false.
 */
package com.zalletia.belnenex.tvremote;

import android.view.KeyEvent;

import com.zalletia.belnenex.tvremote.widget.TextInputListener;

class KeyInputListener
  implements TextInputListener
{
  final RemoteMainActivity activity;
  
  KeyInputListener(RemoteMainActivity activity)
  {
    this.activity = activity;
  }
  
  public boolean onKeyEvent(int keyCode, KeyEvent event)
  {
    if (event.getAction() == KeyEvent.ACTION_UP) {}
    return false;
  }
  
  public boolean onTextInput(CharSequence text)
  {
	  // For text "hi" the string sent is "0 hi".
	  activity.remoteController.sendText(new StringBuilder("0 ").append(text.toString()).toString(), 1);
    return false;
  }
}
