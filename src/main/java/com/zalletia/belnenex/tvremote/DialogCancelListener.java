/*
 * Dialog button handler that only cancels the dialog; the activity reference is kept but not used
 * here.
 */
package com.zalletia.belnenex.tvremote;

import android.content.DialogInterface;

class DialogCancelListener
  implements DialogInterface.OnClickListener
{
  final AppsHelperActivity activity;
  
  DialogCancelListener(AppsHelperActivity activity)
  {
    this.activity = activity;
  }
  
  public void onClick(DialogInterface dialog, int which)
  {
    dialog.cancel();
  }
}
