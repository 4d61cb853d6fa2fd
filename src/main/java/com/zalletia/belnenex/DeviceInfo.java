/*
 * Describes one device row, built either from a Wi-Fi scan result or from a named host with IP,
 * ports and MAC. countdown starts at 10; tick() lowers it and resetCountdown() restores it.
 */
package com.zalletia.belnenex;

import android.net.wifi.ScanResult;

class DeviceInfo {
    int port;
    String name;
    String ip;
    String mac;
    boolean isScanResult;
    ScanResult scanResult;
    int countdown;
    int speakerPort;
    final FindDeviceActivity activity;

    DeviceInfo(final FindDeviceActivity activity, final ScanResult scanResult) {
        this.activity = activity;
        this.scanResult = scanResult;
        this.isScanResult = true;
        this.countdown = 10;
    }

    DeviceInfo(final FindDeviceActivity activity, final String name, final String host, final String port, final String speakerPort, final String mac) {
        this.activity = activity;
        this.name = name;
        this.ip = host;
        this.isScanResult = false;
        this.countdown = 10;
        this.mac = mac;
        try {
            // A null or non-numeric port leaves the field at its default 0; the same holds for
            // speakerPort.
            this.port = Integer.valueOf(port);
        }
        catch (NumberFormatException e) {
            e.printStackTrace();
        }
        try {
            this.speakerPort = Integer.valueOf(speakerPort);
        }
        catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    public void resetCountdown() {
        this.countdown = 10;
    }

    public void tick() {
        // The test reads the value before the decrement, so from 0 the count goes to -1, and the
        // next tick turns -1 back into 0.
        if (this.countdown-- < 0) {
            this.countdown = 0;
        }
    }

    public int getCountdown() {
        return this.countdown;
    }
}
