/*
 * Turns status codes into handler messages: 0 posts started (1), 1 posts stop (3), and any other
 * code, such as 256 or 261, posts retry (2) after 500 ms.
 */
package com.belnenex.mirror;

import com.zalletia.escreen.util.Logger;

class ServiceStatusListener implements StatusCallback {
	final AndroidMirrorScreenCaptureService service;
	
	ServiceStatusListener(AndroidMirrorScreenCaptureService service) {
		this.service = service;
	}
	
	@Override
	public void onStatusCode(int statusCode) {
		Logger.debug("statusCode is " + statusCode);
		if (statusCode == 0) {
			service.handler.sendEmptyMessage(1);
		}
		else if (statusCode == 1) {
			service.handler.sendEmptyMessage(3);
		}
		else {
			service.handler.sendEmptyMessageDelayed(2, 500);
		}
	}
}
