package com.zalletia.escreen.net;

import com.zalletia.belnenex.ContextApp;

import java.io.OutputStream;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public class SocketWriter implements Runnable {

	private volatile boolean stopped;
	private ContextApp contextApp;
	private OutputStream output;
	private BlockingQueue queue;
	
	public SocketWriter(ContextApp contextApp){
		this.contextApp = contextApp;
		// Holds at most 10 pending arrays; enqueue blocks while it is full.
		this.queue = new ArrayBlockingQueue(10);
		try {
			this.output = this.contextApp.getSocket().getOutputStream();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void stop(){
		this.stopped = true;
		// The empty array wakes a take() blocked in run(). run() skips it, then sees stopped.
		this.queue.offer(new byte[0]);
		Thread.interrupted();
	}
	
	public void enqueue(byte[] bytes){
		try {
			// If interrupted while waiting for space, the bytes are dropped.
			this.queue.put(bytes);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void run() {
		while(!this.stopped){
			byte[] array = null;
			try{
				array = (byte[]) this.queue.take();
			} catch (InterruptedException e){
				e.printStackTrace();
				return;
			}
			// Null and empty arrays are skipped; empty ones only serve to wake the loop on stop.
			if ((array == null) || (array.length <= 0))
				continue;
			try {
				// Write errors are swallowed and the array is lost; the loop goes on with the next
				// one.
				this.output.write(array);
				this.output.flush();
			} catch (Exception e){
				
			}
		}
	}
}
