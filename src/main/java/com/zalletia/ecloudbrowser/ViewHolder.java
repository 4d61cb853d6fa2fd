/*
 * Holds one bookmark row's title and URL text views, so BookmarkAdapter can skip the lookups when
 * a row is recycled.
 */
package com.zalletia.ecloudbrowser;

import android.widget.TextView;

class ViewHolder {
    TextView titleView;
    TextView urlView;
    final BookmarkAdapter owner;

    ViewHolder(BookmarkAdapter bookmarkAdapter) {
        this.owner = bookmarkAdapter;
    }
}
