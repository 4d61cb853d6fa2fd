/*
 * Receive loop for mirroring, run on its own thread at urgent-display priority until the
 * activity's stopRequested flag is set. Until the first packet arrives, it paces screen capture
 * requests itself, sending one whenever 100 ms have passed since the last request or none was sent
 * yet. After a packet arrives, it starts the handler's message-2 timer and leaves requesting to
 * that. Packets whose leading int is 1 go to the activity's PacketDispatcher.
 */
package com.zalletia.belnenex.tvremote;

import android.os.Process;
import android.util.Log;

import java.net.DatagramPacket;

class ReceiveRunnable implements Runnable {
    final RemoteMainActivity activity;

    ReceiveRunnable(RemoteMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // becomes 1 once the handler took over the periodic capture requests
        int periodicStarted = 0;
        Process.setThreadPriority(Process.myTid(), Process.THREAD_PRIORITY_URGENT_DISPLAY);
        // With no socket the thread returns at once.
        if (this.activity.udpSocket != null) {
            // One buffer is refilled by every receive and passed as is to the dispatcher.
            byte[] buffer = new byte[1450];
            while (!this.activity.stopRequested) {
                DatagramPacket packet = new DatagramPacket(
                        buffer, buffer.length);
                long now = System.currentTimeMillis();
                if (((now - this.activity.lastRequestTime >= 100L) || (this.activity.lastRequestTime == 0L))
                        && (periodicStarted == 0)) {
                    RemoteMainActivity.sendScreenCapRequestFor(this.activity, this.activity.udpSocket);
                    this.activity.lastRequestTime = System.currentTimeMillis();
                }
                try {
                    // The socket has a 100 ms timeout, so a timeout exception, caught below,
                    // returns control to the loop to recheck stopRequested.
                    this.activity.udpSocket.receive(packet);
                    if (PacketDispatcher.readInt(buffer, 0) == 1)
                        this.activity.packetDispatcher.dispatch(null,
                                buffer);
                    else
                        Log.d("TvMirror", "unkown package");
                    if ((periodicStarted == 0) && (!this.activity.handler.hasMessages(2))) {
                        this.activity.handler
                                .sendEmptyMessage(2);
                        periodicStarted = 1;
                    }
                } catch (Exception e) {
                }
            }
        }
    }
}
