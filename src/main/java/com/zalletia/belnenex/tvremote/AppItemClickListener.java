/*
 * On a tap, looks up the tapped row's AppInfo in the activity's cache list by position, asks the
 * activity to launch that package, then closes the activity.
 */
package com.zalletia.belnenex.tvremote;

import android.view.View;
import android.widget.AdapterView;

class AppItemClickListener
  implements AdapterView.OnItemClickListener
{
  final AppsHelperActivity activity;
  
  AppItemClickListener(AppsHelperActivity activity)
  {
    this.activity = activity;
  }
  
  public void onItemClick(AdapterView parent, View view, int position, long id)
  {
    activity.launchApp(((AppInfo)activity.appsCache.apps.get(position)).packageName);
    activity.finish();
  }
}
