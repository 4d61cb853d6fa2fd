/*
 * Receives UDP datagrams on its own thread and hands each to the listener. startResponder names
 * the thread after the name and the local address and starts it. run loops only while the stored
 * thread is the current one, so stopResponder, which closes the socket and clears that field, ends
 * the loop; a null from receive ends it too.
 */
package com.belnenex.sensormonitor;

import android.util.Log;

import java.net.DatagramSocket;

public class UdpResponder extends DatagramServer implements Runnable {

	private String name;
	private Thread thread = null;
	private PacketListener listener;

	public UdpResponder(int port,String name) {
		super(port);
		this.name=name;
}
	public void startResponder() {
		
		Log.d(name,"responseThread start");
		StringBuffer sb = new StringBuffer(name+"/");
		DatagramSocket s = getSocket();
		if (s.getLocalAddress() != null) {
			sb.append(s.getLocalAddress()).append(':');
			sb.append(s.getLocalPort());
		}
		Log.d(name,"thread name:"+sb.toString());
		thread = new Thread(this, sb.toString());
		thread.start();
	}

	public void setListener(PacketListener listener) {
		this.listener = listener;
	}

	public void stopResponder() {
		close();
		thread = null;
	}

	@Override
	public void run() {
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_DISPLAY);

		Thread mythread = Thread.currentThread();
		while (thread == mythread) {

			Thread.yield();

			UdpPacket p = receive();
			if (p == null) {
				break;

			}
			if (listener != null) {
				listener.onPacket(p);
			}

		}
	}

}
