/*
 * Adapts the device list for a list view, inflating box_item rows and caching their two text views
 * in a DeviceViewHolder stored in the row's tag. Scan-result devices show SSID and BSSID; the
 * others show name and IP.
 */
package com.zalletia.belnenex;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

class DeviceListAdapter
extends BaseAdapter {
    final FindDeviceActivity activity;
    private List devices;
    private LayoutInflater inflater;

    DeviceListAdapter(final FindDeviceActivity activity, final List devices) {
        this.activity = activity;
        // The list is kept by reference, so changes the activity makes to it appear here after
        // notifyDataSetChanged.
        this.devices = devices;
        this.inflater = LayoutInflater.from(activity);
    }

    @Override
    public int getCount() {
        return this.devices.size();
    }

    @Override
    public Object getItem(final int position) {
        return this.devices.get(position);
    }

    @Override
    public long getItemId(final int position) {
        // The id is just the position, so it does not stay with a device when the list is
        // reordered.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        DeviceViewHolder holder;
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.box_item, null);
            holder = new DeviceViewHolder(this);
            holder.titleView = (TextView)convertView.findViewById(R.id.text1);
            holder.subtitleView = (TextView)convertView.findViewById(R.id.text2);
            convertView.setTag(holder);
        } else {
            // A recycled row already carries its holder, so the view lookups are skipped.
            holder = (DeviceViewHolder)convertView.getTag();
        }
        DeviceInfo device = (DeviceInfo)this.devices.get(position);
        if (device.isScanResult) {
            holder.titleView.setText(device.scanResult.SSID);
            holder.subtitleView.setText(device.scanResult.BSSID);
        } else {
            holder.titleView.setText(device.name);
            holder.subtitleView.setText(device.ip);
        }
        return convertView;
    }
}
