/*
 * Confirm button for the uninstall dialog: cancels the dialog, asks the activity to uninstall the
 * package, deletes the saved host address so the next load fetches a fresh list, and closes the
 * activity.
 */
package com.zalletia.belnenex.tvremote;

import android.content.DialogInterface;

class PackageConfirmListener
  implements DialogInterface.OnClickListener
{
  final AppsHelperActivity activity;
  private final String packageName;
  
  PackageConfirmListener(AppsHelperActivity activity, String packageName)
  {
    this.activity = activity;
    this.packageName = packageName;
  }
  
  public void onClick(DialogInterface dialog, int which)
  {
    dialog.cancel();
    activity.uninstallApp(packageName);
    activity.appsCache.deleteIpCache();
    activity.finish();
  }
}
