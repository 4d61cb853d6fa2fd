/*
 * Caches a device row's title and subtitle views so recycled rows skip findViewById.
 */
package com.zalletia.belnenex;

import android.widget.TextView;

class DeviceViewHolder {
    TextView titleView;
    TextView subtitleView;
    final DeviceListAdapter adapter;

    DeviceViewHolder(final DeviceListAdapter adapter) {
        super();
        this.adapter = adapter;
    }
}
