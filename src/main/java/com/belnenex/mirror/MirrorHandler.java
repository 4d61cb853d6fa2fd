/*
 * Runs the actions for messages posted by the status listener on the handler's thread: what 1
 * marks mirroring as started, 3 stops mirroring, and 2 either reconnects or gives up.
 */
package com.belnenex.mirror;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.zalletia.belnenex.R;

class MirrorHandler extends Handler {
	final AndroidMirrorScreenCaptureService service;
	
	MirrorHandler(AndroidMirrorScreenCaptureService service) {
		this.service = service;
	}
	
	@Override
	public void handleMessage(Message msg) {
		int what = msg.what;
		switch (what) {
		case 1: {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			// Needed because the home screen is launched from a service context rather than an
			// activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			service.startActivity(intent);
			
			String text = String.format(service.getString(R.string.mirror_to_success), service.app.getDeviceName());
			service.showMessage(text);
			service.setMirroring(true);
			service.onMirrorStarted();
			// A successful start clears the retry budget for the next run of failures.
			service.retryCount = 0;
			break;
		}
		case 3:
			service.stopMirror();
			break;
		case 2: {
			Log.d("belnenex", "do connect  retry " + service.retryCount);
			boolean isInBackground = false;
			service.retryCount ++;
			try {
				if (service.session != null && service.session.isRunning()) {
					isInBackground = true;
				}
				// The counter is raised before this check, so reconnect is tried at most five
				// times; on the sixth failure in a row (5 becomes 6) mirroring stops.
				if (service.retryCount >= 6) {
					isInBackground = false;
				}
			} catch (Exception e) {
			}
			if (isInBackground) {
				service.reconnect();
			}
			else {
				service.stopMirror();
			}
			break;
		}
		}
	}
}
