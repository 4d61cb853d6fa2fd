/*
 * Connects to a chosen device's IP and port and registers the open socket with the application. It
 * then sends an authentication message carrying the local HTTP server's port. The Socket
 * constructor blocks until the connection succeeds or fails.
 */
package com.zalletia.belnenex;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import com.zalletia.escreen.util.Logger;

class DeviceConnectTask
implements Runnable {
    private final DeviceInfo device;

    final FindDeviceActivity activity;

    DeviceConnectTask(final FindDeviceActivity activity, final DeviceInfo device) {
        this.activity = activity;
        this.device = device;
    }

    @Override
    public void run() {
        try {
            final Socket socket = new Socket(InetAddress.getByName(this.device.ip), this.device.port);
            this.activity.app.setConnection(socket, this.device.ip, this.device.port);
            try {
                final int port = this.activity.httpServer.getPort();
                this.activity.sendAuth(port, "onelong");
            }
            catch (Exception e) {
                Logger.error("updateDevicePortAndShareFile catch err>>>");
                e.printStackTrace();
            }
        }
        catch (UnknownHostException e) {
            e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        finally {
            // This runs even when the connection failed, so the device is saved and any share
            // intent is handled either way.
            this.activity.saveDeviceConfig(this.device);
            this.activity.handleShareIntent();
        }
    }
}
