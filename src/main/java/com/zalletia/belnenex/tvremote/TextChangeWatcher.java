/*
 * Mirrors each edit of the text field to the remote controller: before a change it records the
 * current length, and after it sends that old length, a space and the full new text, with 0 as the
 * second argument. For example, changing "ab" to "abc" sends "2 abc".
 */
package com.zalletia.belnenex.tvremote;

import android.text.Editable;
import android.text.TextWatcher;

import com.zalletia.escreen.util.Logger;

class TextChangeWatcher
  implements TextWatcher
{
  int lastLength;
  final RemoteMainActivity activity;
  
  TextChangeWatcher(RemoteMainActivity activity)
  {
    this.activity = activity;
    lastLength = 0;
  }
  
  public void afterTextChanged(Editable s)
  {
	  activity.remoteController.sendText(new StringBuilder(String.valueOf(lastLength)).append(" ").append(s.toString()).toString(), 0);
  }
  
  public void beforeTextChanged(CharSequence s, int start, int count, int after)
  {
	  lastLength = s.length();
	  Logger.debug("before change,deletesurroundinglength== "+lastLength);
  }
  
  public void onTextChanged(CharSequence s, int start, int before, int count) {}
}
