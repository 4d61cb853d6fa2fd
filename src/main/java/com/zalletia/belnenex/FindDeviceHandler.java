package com.zalletia.belnenex;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

class FindDeviceHandler
extends Handler {
    final FindDeviceActivity activity;

    FindDeviceHandler(final FindDeviceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(final Message msg) {
        switch (msg.what) {
                // Returns the chosen device to the caller with RESULT_OK, carrying its IP, ports and
                // name, then closes.
                case 3: {
                    final DeviceInfo device = (DeviceInfo) msg.obj;
                    final Intent result = new Intent(activity, MainActivity.class);
                    result.putExtra("deviceIp", device.ip);
                    result.putExtra("devicePort", device.port);
                    result.putExtra("deviceName", device.name);
                    result.putExtra("speakerPort", device.speakerPort);
                    activity.setResult(Activity.RESULT_OK, result);
                    activity.finish();
                    return;
                }
                case 5: {
                    activity.bindWebService();
                    return;
                }
                // Copies foundDevices into the displayed list and redraws it.
                case 0: {
                    activity.displayList.clear();
                    activity.displayList.addAll(activity.foundDevices);
                    activity.adapter.notifyDataSetChanged();
                    final String action = activity.getIntent().getAction();
                    // auto-select when exactly one device is found
                    if (action != null && "com.zalletia.IP_VIEW".equals(action) || activity.displayList.size() != 1 || FindDeviceActivity.skipAutoConnect || activity.userSelected)
                        return;
                    // Skipped for the com.zalletia.IP_VIEW action, when skipAutoConnect is set or
                    // when the user already chose. Otherwise acts as a tap on row 0.
                    activity.onListItemClick(null, null, 0, 0);
                    return;
                }
                case 4: {
                    Toast.makeText(activity, activity.getResources().getString(R.string.file_path_not_available), Toast.LENGTH_LONG).show();
                    break;
                }
        }
    }
}
