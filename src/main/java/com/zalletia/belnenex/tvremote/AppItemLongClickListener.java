/*
 * On a long press, shows the activity's uninstall dialog for the pressed app, but only for entries
 * whose type is 0.
 */
package com.zalletia.belnenex.tvremote;

import android.view.View;
import android.widget.AdapterView;

class AppItemLongClickListener
  implements AdapterView.OnItemLongClickListener
{
  final AppsHelperActivity activity;
  
  AppItemLongClickListener(AppsHelperActivity activity)
  {
    this.activity = activity;
  }
  
  public boolean onItemLongClick(AdapterView parent, View view, int position, long id)
  {
    AppInfo app = (AppInfo)activity.appsCache.apps.get(position);
    if (app.type == 0) {
      activity.showUninstallDialog(app.iconBytes, app.label, app.packageName);
    }
    // Returns true in every case, so the long press is consumed and no item click follows it.
    return true;
  }
}
