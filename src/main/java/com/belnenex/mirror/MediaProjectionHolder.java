/*
 * Holds a single process-wide MediaProjection behind a lazily created singleton, so the encoder
 * and the projection stop callback share one projection.
 */
package com.belnenex.mirror;

import android.media.projection.MediaProjection;

public class MediaProjectionHolder {
	private static MediaProjectionHolder instance = null;
	/**
	 * Static, so all instances share it; stop ends the capture before clearing it, after which
	 * isActive returns false.
	 */
	private static MediaProjection projection = null;
	
	public static MediaProjectionHolder getInstance() {
		if (instance == null) {
			synchronized (MediaProjectionHolder.class) {
				if(instance == null) {
					instance = new MediaProjectionHolder();
				}
			}
		}
		return instance;
	}
	
	public void setProjection(MediaProjection projection) {
		MediaProjectionHolder.projection = projection;
	}
	
	public MediaProjection getProjection() {
		return projection;
	}
	
	public boolean isActive() {
		return projection != null;
	}
	
	public void stop() {
		if (projection != null) {
			projection.stop();
			projection = null;
		}
	}
}
