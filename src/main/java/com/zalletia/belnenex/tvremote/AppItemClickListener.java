package com.zalletia.belnenex.tvremote;

import android.view.View;
import android.widget.AdapterView;

class AppItemClickListener
  implements AdapterView.OnItemClickListener
{
  final AppsHelperActivity activity;
  
  AppItemClickListener(AppsHelperActivity paramAppsHelperActivity)
  {
    activity = paramAppsHelperActivity;
  }
  
  public void onItemClick(AdapterView paramAdapterView, View paramView, int paramInt, long paramLong)
  {
    activity.launchApp(((AppInfo)activity.appsCache.apps.get(paramInt)).packageName);
    activity.finish();
  }
}
