/*
 * Runs the version check on a worker thread; when a newer version exists, it flags
 * FindDeviceActivity and posts message 3 so the dialog is shown.
 */
package com.zalletia.update;

import com.zalletia.belnenex.FindDeviceActivity;

class CheckUpdateTask implements Runnable{
	final AppUpdater owner;
	
	CheckUpdateTask(AppUpdater owner){
		this.owner = owner;
	}
	
	@Override
	public void run() {
		if (owner.checkUpdate()) {
			FindDeviceActivity.updateAvailable = true;
			owner.handler.sendEmptyMessage(3);
		}
	}
}
