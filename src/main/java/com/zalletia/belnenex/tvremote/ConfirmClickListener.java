/*
 * Dialog button handler that first closes the dialog. It then connects the activity's device
 * connector to the address given at construction, deletes the cached IP from the app cache and
 * replays a click on the connect button through the activity's own onClick.
 */
package com.zalletia.belnenex.tvremote;

import android.content.DialogInterface;

class ConfirmClickListener implements DialogInterface.OnClickListener {
    private final String address;
    final NewRemoteMainActivity activity;

    ConfirmClickListener(NewRemoteMainActivity activity,
            String address) {
        this.activity = activity;
        this.address = address;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        this.activity.deviceConnector.connect(this.address);
        this.activity.appsInfo.deleteIpCache();
        this.activity.onClick(this.activity.connectButton);
    }
}
