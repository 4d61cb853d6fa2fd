/*
 * Dialog listener that opens the system Wi-Fi settings screen by action string on any button,
 * leaving the activity open and setting no result.
 */
package com.zalletia.belnenex;

import android.content.DialogInterface;
import android.content.Intent;

class WifiSettingsClickListener
implements DialogInterface.OnClickListener {
    final FindDeviceActivity activity;

    WifiSettingsClickListener(final FindDeviceActivity activity) {
        this.activity = activity;
    }

    public void onClick(final DialogInterface dialog, final int which) {
        this.activity.startActivity(new Intent("android.settings.WIFI_SETTINGS"));
    }
}
