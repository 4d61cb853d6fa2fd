/*
 * Keeps a list row's icon and name views, together with the adapter that owns the row.
 */
package com.zalletia.belnenex;

import android.widget.ImageView;
import android.widget.TextView;

class ListItemHolder {

    ImageView icon;
    TextView name;
    final ImageSortAdapter adapter;

    ListItemHolder(ImageSortAdapter adapter) {

        this.adapter = adapter;
    }

}
