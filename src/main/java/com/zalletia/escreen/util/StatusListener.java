package com.zalletia.escreen.util;

public interface StatusListener {

	/**
	 * SocketReader passes 1 when the peer sends "next" and 2 on each 500 ms read timeout.
	 */
	public void onResult(int i);
}
