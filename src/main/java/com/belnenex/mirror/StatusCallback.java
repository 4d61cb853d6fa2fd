/*
 * Single-method callback through which the RTSP thread reports integer status codes.
 */
package com.belnenex.mirror;

public interface StatusCallback {
	public void onStatusCode(int statusCode);
}
