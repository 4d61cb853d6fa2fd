package com.zalletia.belnenex.tvremote;

import android.text.Editable;
import android.text.TextWatcher;

import com.zalletia.escreen.util.Logger;

class TextChangeWatcher
  implements TextWatcher
{
  int lastLength;
  final RemoteMainActivity activity;
  
  TextChangeWatcher(RemoteMainActivity paramRemoteMainActivity)
  {
    activity = paramRemoteMainActivity;
    lastLength = 0;
  }
  
  public void afterTextChanged(Editable paramEditable)
  {
	  activity.remoteController.sendText(new StringBuilder(String.valueOf(lastLength)).append(" ").append(paramEditable.toString()).toString(), 0);
  }
  
  public void beforeTextChanged(CharSequence paramCharSequence, int paramInt1, int paramInt2, int paramInt3)
  {
	  lastLength = paramCharSequence.length();
	  Logger.debug("before change,deletesurroundinglength== "+lastLength);
  }
  
  public void onTextChanged(CharSequence paramCharSequence, int paramInt1, int paramInt2, int paramInt3) {}
}
