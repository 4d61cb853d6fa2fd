package com.zalletia.belnenex;

/**
 * Refreshes devices once a second under scanLock while scanning is set. Only finishing ends the
 * loop, and an interrupt is logged and ignored.
 */
class DeviceListRefresher
implements Runnable {
    final FindDeviceActivity activity;

    DeviceListRefresher(final FindDeviceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        while (true) {
            if (this.activity.finishing) {
                return;
            }
            if (this.activity.scanning) {
                synchronized (this.activity.scanLock) {
                    this.activity.scanDevices();
                }
            }
            try {
                Thread.sleep(1000L);
            }
            catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
