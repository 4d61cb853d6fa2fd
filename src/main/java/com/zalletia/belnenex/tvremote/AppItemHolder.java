/*
 * Caches one list row's icon and label views so AppsAdapter.getView can reuse them without calling
 * findViewById again.
 */
package com.zalletia.belnenex.tvremote;

import android.widget.ImageView;
import android.widget.TextView;

class AppItemHolder
{
  final AppsAdapter adapter;
  ImageView icon;
  TextView label;
  
  AppItemHolder(AppsAdapter adapter)
  {
    this.adapter = adapter;
  }
}
