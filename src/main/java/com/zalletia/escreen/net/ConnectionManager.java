package com.zalletia.escreen.net;

import com.zalletia.escreen.util.StatusListener;
import com.zalletia.belnenex.ContextApp;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ConnectionManager {

	private SocketReader reader;
	private SocketWriter writer;
	/**
	 * Static and shared by every manager. Each manager holds two threads until its reader and
	 * writer exit.
	 */
	private static ExecutorService pool = Executors.newCachedThreadPool();
	
	public ConnectionManager(StatusListener listener, ContextApp contextApp){
		reader = new SocketReader(listener, contextApp);
		writer = new SocketWriter(contextApp);		
		pool.execute(reader);
		pool.execute(writer);
	}
	
	/**
	 * Only sets flags. The reader exits after its current read or timeout, and the writer exits
	 * when its wake-up array arrives.
	 */
	public void stop(){
		reader.stop();
		writer.stop();
	}
	
	public void send(byte[] data){
		writer.enqueue(data);
	}
}
