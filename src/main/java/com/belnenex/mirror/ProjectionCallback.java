/*
 * Reacts to the system ending screen capture by clearing the shared projection and stopping the
 * service.
 */
package com.belnenex.mirror;

import android.media.projection.MediaProjection;

import com.zalletia.escreen.util.Logger;

class ProjectionCallback extends MediaProjection.Callback {
	final AndroidMirrorScreenCaptureService service;
	
	ProjectionCallback(AndroidMirrorScreenCaptureService service) {
		this.service = service;
	}
	
	@Override
	public void onStop() {
		Logger.error(
				"MediaProjectionCallback mMediaPorjection stop...");
		// Cleared rather than stopped, because the projection has already ended.
		service.projectionHolder.setProjection(null);
		service.stopSelf();
	}
}
