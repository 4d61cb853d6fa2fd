package com.belnenex.mirror;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Starts or stops the mirroring service's session on the start and stop broadcasts.
 */
class MirrorCommandReceiver extends BroadcastReceiver {
	final AndroidMirrorScreenCaptureService service;

	MirrorCommandReceiver(AndroidMirrorScreenCaptureService service) {
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (AndroidMirrorScreenCaptureService.START.equals(intent.getAction())) {
			service.startMirror();
		} else {
			service.stopMirror();
		}
	}
}
