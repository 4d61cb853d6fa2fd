/*
 * Owns at most one RtspThread at a time and holds the listener and encoder that the thread reads
 * and sets; start replaces any running thread by stopping it first.
 */
package com.belnenex.mirror;

import android.content.Context;

public class RtspController {
	StatusCallback listener;
	VideoEncoder encoder;
	private RtspThread thread;
	Context context;

	public RtspController(Context context) {
		this.context = context;
	}

	public synchronized void stop() {
		if (thread != null) {
			thread.stopRunning();
			thread = null;
		}
	}

	public void setListener(StatusCallback listener) {
		this.listener = listener;
	}

	public synchronized void start(String address) {
		stop();
		thread = new RtspThread(this, address);
		thread.startRunning();
	}

}
