package com.zalletia.escreen.net;

import com.zalletia.escreen.util.StatusListener;
import com.zalletia.belnenex.ContextApp;

import java.io.InputStream;
import java.net.SocketTimeoutException;

public class SocketReader implements Runnable {

	private volatile boolean stopped;
	private InputStream input;
	private ContextApp contextApp;
	private StatusListener listener;

	public SocketReader(StatusListener listener, ContextApp contextApp){
		this.contextApp = contextApp;
		this.listener = listener;
		try {
			// The 500 ms timeout lets run() recheck stopped at least twice a second. Each timeout
			// is reported as result 2.
			this.contextApp.getSocket().setSoTimeout(500);
			this.input = this.contextApp.getSocket().getInputStream();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void stop(){
		this.stopped = true;
	}
	
	@Override
	public void run() {
		byte[] bytes = new byte[1024];
		while(!stopped){
			try {				
				// Only a read that returns exactly "next" reports 1. End of stream (-1) and other
				// exceptions end the loop, since no later read can succeed.
				int count = this.input.read(bytes);
				if(count > -1){
					String result = new String(bytes, 0, count);
					if (result.equals("next"))
						listener.onResult(1);
				} else {
					break;
				}
			} catch (SocketTimeoutException e) {
				listener.onResult(2);
			} catch (Exception e){
				break;
			}
		}
	}

}
