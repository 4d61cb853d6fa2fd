/*
 * Holds one card's icon and label views, tied to its AppListAdapter.
 */
package com.zalletia.belnenex.tvremote;

import android.widget.ImageView;
import android.widget.TextView;

class CardHolder
{
  ImageView icon;
  TextView label;
  final AppListAdapter owner;
  
  CardHolder(AppListAdapter owner)
  {
    this.owner = owner;
  }
}
