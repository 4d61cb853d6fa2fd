package com.zalletia.belnenex;

/**
 * Runs one device search under scanLock and always returns false.
 */
class DeviceSearchCallback
implements PollCondition {
    final FindDeviceActivity activity;

    DeviceSearchCallback(final FindDeviceActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean check() {
        synchronized (this.activity.scanLock) {
            this.activity.discoverDevices();
            return false;
        }
    }
}
