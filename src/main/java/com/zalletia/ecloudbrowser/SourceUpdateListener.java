/*
 * Posts message 1 to the main activity's handler when a download finishes, so the site reload runs
 * on that handler's thread.
 */
package com.zalletia.ecloudbrowser;

import com.zalletia.update.UpdateCallback;

class SourceUpdateListener implements UpdateCallback {
	final FLyPlayMainActivity flyplay;
	SourceUpdateListener(FLyPlayMainActivity flyplay) {
		this.flyplay = flyplay;
	}
	@Override
	public void onDownloadFinished() {
		flyplay.handler.sendEmptyMessage(1);
	}
}
