/*
 * Keeps the device connection alive for HeartBeatServer. Each message sends a heartbeat on the
 * application's socket and schedules the next one 3 seconds later, until the server is stopped. A
 * SocketException while running closes the old socket, reconnects to the stored host and port, and
 * sends authentication again; other exceptions are only printed. retryCount counts failed
 * reconnects and is reset on success, and the third failure gives up and returns to device search.
 */
package com.zalletia.belnenex;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;

class HeartBeatHandler
extends Handler {
    final HeartBeatServer server;

    HeartBeatHandler(final HeartBeatServer server) {
        this.server = server;
    }

    @Override
    public void handleMessage(final Message msg) {
        // With no application or no socket, nothing is sent, but the next heartbeat is still
        // scheduled.
        if (this.server.app != null) {
            Socket socket = this.server.app.getSocket();
            if (socket != null) {
                try {
                    this.server.sendHeartBeat(socket);
                }
                catch (Exception e) {
                    e.printStackTrace();
                    if (e instanceof SocketException && !this.server.stopped) {
                        if (this.server.app.getSocket() != null) {
                            try {
                                this.server.app.getSocket().getInputStream().close();
                                this.server.app.getSocket().getOutputStream().close();
                                this.server.app.getSocket().close();
                            }
                            catch (Exception exOff) {
                                exOff.printStackTrace();
                            }
                        }
                        Socket reconnectSocket = new Socket();
                        try {
                            // The connect waits up to 3 seconds on the handler's thread, and reads
                            // on the new socket time out after 500 ms.
                            reconnectSocket.connect(new InetSocketAddress(InetAddress.getByName(this.server.app.getHost()), this.server.app.getPort()), 3000);
                            reconnectSocket.setSoTimeout(500);
                            this.server.app.setSocket(reconnectSocket);
                            this.server.sendAuth(this.server.app.getWebPort(), "onelong");
                            Log.i("com.zalletia.belnenex", "reconnected");
                            // The count is reset only after the socket is stored and
                            // authentication is sent without an exception.
                            this.server.retryCount = 0;
                        }
                        catch (Exception reconnectEx) {
                            reconnectEx.printStackTrace();
                            // Counts run 1, 2, 3, so the third consecutive failure is the first to
                            // pass the check below.
                            this.server.retryCount = this.server.retryCount + 1;
                            // give up after repeated failed reconnects and return to device search
                            if (this.server.retryCount > 2) {
                                ToastUtil.show(this.server.getApplicationContext(), this.server.getString(R.string.disconnect_server));
                                Intent gotoFindDeviceIntent = new Intent(this.server, FindDeviceActivity.class);
                                // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a
                                // Service.
                                gotoFindDeviceIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                gotoFindDeviceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                gotoFindDeviceIntent.putExtra("isReconnect", true);
                                this.server.startActivity(gotoFindDeviceIntent);
                                // Setting stopped makes the check after this block skip
                                // rescheduling, and removeMessages drops any heartbeat already
                                // queued.
                                this.server.stopped = true;
                                this.server.stopSelf();
                                this.removeMessages(0);
                            }
                        }
                    }
                }
            }
        }
        if (this.server.stopped) return;
        this.sendEmptyMessageDelayed(0, 3000L);
    }
}
