package com.zalletia.belnenex.tvremote;

import android.content.DialogInterface;

class PackageConfirmListener
  implements DialogInterface.OnClickListener
{
  final AppsHelperActivity activity;
  private final String packageName;
  
  PackageConfirmListener(AppsHelperActivity paramAppsHelperActivity, String paramString)
  {
    activity = paramAppsHelperActivity;
    packageName = paramString;
  }
  
  public void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    paramDialogInterface.cancel();
    activity.uninstallApp(packageName);
    activity.appsCache.deleteIpCache();
    activity.finish();
  }
}
