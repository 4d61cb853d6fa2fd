package com.zalletia.belnenex.tvremote;

import android.content.DialogInterface;

class DialogCancelListener
  implements DialogInterface.OnClickListener
{
  final AppsHelperActivity activity;
  
  DialogCancelListener(AppsHelperActivity paramAppsHelperActivity)
  {
    activity = paramAppsHelperActivity;
  }
  
  public void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    paramDialogInterface.cancel();
  }
}
