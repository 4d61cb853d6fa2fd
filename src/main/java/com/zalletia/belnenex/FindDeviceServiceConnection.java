/*
 * Hands the bound HTTP server service to FindDeviceActivity, then has it load its saved device.
 */
package com.zalletia.belnenex;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

class FindDeviceServiceConnection
implements ServiceConnection {
    final FindDeviceActivity activity;

    FindDeviceServiceConnection(final FindDeviceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(final ComponentName className, final IBinder service) {
        // asInterface yields either the local object or a proxy; it is stored first so that
        // httpServer is already set when loadSavedDevice runs.
        this.activity.httpServer = HttpServerStub.asInterface(service);
        this.activity.loadSavedDevice();
    }

    @Override
    public void onServiceDisconnected(final ComponentName className) {
    }
}
