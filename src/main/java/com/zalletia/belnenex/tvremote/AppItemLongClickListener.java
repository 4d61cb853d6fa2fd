package com.zalletia.belnenex.tvremote;

import android.view.View;
import android.widget.AdapterView;

class AppItemLongClickListener
  implements AdapterView.OnItemLongClickListener
{
  final AppsHelperActivity activity;
  
  AppItemLongClickListener(AppsHelperActivity paramAppsHelperActivity)
  {
    activity = paramAppsHelperActivity;
  }
  
  public boolean onItemLongClick(AdapterView paramAdapterView, View paramView, int paramInt, long paramLong)
  {
    AppInfo localCacheEntry = (AppInfo)activity.appsCache.apps.get(paramInt);
    if (localCacheEntry.type == 0) {
      activity.showUninstallDialog(localCacheEntry.iconBytes, localCacheEntry.label, localCacheEntry.packageName);
    }
    return true;
  }
}
