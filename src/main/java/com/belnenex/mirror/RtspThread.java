/*
 * Runs one RTSP session on its own thread: connect, set up, start the video encoder, then keep the
 * session alive with periodic OPTIONS while polling the encoder's status. Failures reach the
 * owner's listener as 256 (connect), 257 (setup), 261 (keep-alive) or the encoder's nonzero value.
 * startRunning blocks until run has begun, and stopRunning blocks until run has cleaned up.
 */
package com.belnenex.mirror;

import com.zalletia.escreen.util.Logger;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

class RtspThread extends Thread {
	final RtspController owner;

	private String address;
	private int port = 51040;
	private Socket socket;
	private volatile boolean running = false;
	private volatile boolean stopRequested = false;

	public RtspThread(RtspController owner, String address) {
		this.owner = owner;
		this.address = address;
		socket = new Socket();
	}

	private void sleepMillis(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	private void closeSocket() {
		if (socket != null) {
			try {
				socket.close();
				socket = null;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private boolean connectSocket() {
		try {
			InetAddress address = InetAddress.getByName(this.address);
			// Connecting waits up to 3 s; after that, each read blocks for at most 1 s.
			socket.connect(new InetSocketAddress(address, port), 3000);
			socket.setSoTimeout(1000);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			Logger.error("rtsp socket connect failed");
			return false;
		}
	}

	public void startRunning() {
		Logger.debug("androidRtsp startRunning start begin");
		this.start();
		// Busy-waits in 50 ms steps until run sets running; run lasts at least 100 ms, so the flag
		// stays set for longer than one poll interval.
		while (!this.running) {
			sleepMillis(50);
		}
		Logger.debug("androidRtsp startRunning start over");
	}

	/**
	 * Waits until run() clears stopRequested at its very end, or has ended, so the socket is
	 * closed and the encoder stopped on return. Does not wait if the thread is not running.
	 */
	public void stopRunning() {
		Logger.debug("androidRtsp stopRunning begin");
		if (this.running) {
			this.stopRequested = true;
			while (this.stopRequested && this.isAlive()) {
				// Wait
				sleepMillis(100);
			}
			this.running = false;
		}
		Logger.debug("androidRtsp stopRunning over");
	}

	public void run() {
		final long MAX_OPTION_INTERVAL = 3000L;
		final int MAX_OPTION_FAILED = 3;
		RtspClient client = null;
		// Zero makes the first OPTIONS go out on the first pass of the loop.
		long lastOptionTime = 0;
		int optionFailedCount = 0;
		long beginTime = System.currentTimeMillis();
		
		this.running = true;
		Logger.error("rtsp thread start");
		// 第一步: 连接并建立RTSP会话
		if (connectSocket()) {
			client = new RtspClient(socket, address);
			if (client.setup() == null) {
				// 建立失败, 请求退出
				if (owner.listener != null) {
					owner.listener.onStatusCode(257);
				}
			}
			else {
				owner.encoder = new VideoEncoder(owner.context, address);
				owner.encoder.setListener(owner.listener);
				owner.encoder.start();
				optionFailedCount = 0;
				
				// 第二步 : 创建屏幕编码器, 用于获取编码流
				while (this.running) {
					// 检查是否需要退出
					if (stopRequested) {
						Logger.debug("rtsp thread quit");
						break;
					}
					
					// 检查编码器状态, 如果出错则退出
					int statusCode = owner.encoder.getFrameCount();
					if (statusCode != 0) {
						if (owner.listener != null) {
							owner.listener.onStatusCode(statusCode);
						}
						break;
					}
					
					long now = System.currentTimeMillis();
					// Stop requests and encoder state are checked every 100 ms, but OPTIONS is
					// sent only once per 3 s.
					if (now - lastOptionTime < MAX_OPTION_INTERVAL) {
						sleepMillis(100);
						continue;
					}
					
					lastOptionTime = System.currentTimeMillis();
					if (client.sendOptions() == null) {
						// The fourth consecutive failure ends the session: failures one to three
						// raise the count to 3, the next finds it at 3 and reports 261; any
						// success resets it.
						if (optionFailedCount >= MAX_OPTION_FAILED) {
							// rtsp保活失败，请求退出
							if (owner.listener != null) {
								owner.listener.onStatusCode(261);
							}
							break;
						}
						optionFailedCount++;
					}
					else {
						optionFailedCount = 0;
					}
				}
				
				// 第三步, 清场
				client.teardown();
				owner.encoder.stop();
			}
		}
		else {
			if (owner.listener != null) {
				owner.listener.onStatusCode(256);
			}
		}

		long endTime = System.currentTimeMillis();
		// A run shorter than 100 ms, such as an immediate connect failure, sleeps 100 ms before
		// clearing running.
		if (endTime - beginTime > 100) {
			// 超过100ms后立即退出
		}
		else {
			// 线程存在时间太短,延时100ms后退出
			sleepMillis(100);
		}
		
		closeSocket();
		this.running = false;
		// Cleared last, after the socket is closed and the encoder stopped, because stopRunning
		// waits on this flag.
		this.stopRequested = false;
		Logger.error("rtsp thread exit");
	}
}
