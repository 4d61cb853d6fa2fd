package com.zalletia.belnenex;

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
                // Returns the chosen device to the caller with result -1 (RESULT_OK), carrying its
                // IP, ports and name, then closes.
                case 3: {
                    final DeviceInfo device = (DeviceInfo) msg.obj;
                    final Intent result = new Intent(FindDeviceHandler.this.activity, MainActivity.class);
                    result.putExtra("deviceIp", device.ip);
                    result.putExtra("devicePort", device.port);
                    result.putExtra("deviceName", device.name);
                    result.putExtra("speakerPort", device.speakerPort);
                    FindDeviceHandler.this.activity.setResult(-1, result);
                    FindDeviceHandler.this.activity.finish();
                    return;
                }
                case 5: {
                    FindDeviceHandler.this.activity.bindWebService();
                    return;
                }
                // Copies foundDevices into the displayed list and redraws it.
                case 0: {
                    FindDeviceHandler.this.activity.displayList.clear();
                    FindDeviceHandler.this.activity.displayList.addAll(FindDeviceHandler.this.activity.foundDevices);
                    FindDeviceHandler.this.activity.adapter.notifyDataSetChanged();
                    final String action = FindDeviceHandler.this.activity.getIntent().getAction();
                    // auto-select when exactly one device is found
                    if (action != null && "com.zalletia.IP_VIEW".equals(action) || FindDeviceHandler.this.activity.displayList.size() != 1 || FindDeviceActivity.sActive || FindDeviceHandler.this.activity.userSelected)
                        return;
                    // Skipped for the com.zalletia.IP_VIEW action, when skipAutoConnect is set or
                    // when the user already chose. Otherwise acts as a tap on row 0.
                    FindDeviceHandler.this.activity.onListItemClick(null, null, 0, 0);
                    return;
                }
                case 4: {
                    // Duration 1 is Toast.LENGTH_LONG.
                    Toast.makeText(FindDeviceHandler.this.activity, (CharSequence) FindDeviceHandler.this.activity.getResources().getString(R.string.file_path_not_available), (int) 1).show();
                    break;
                }
        }
    }
}
