/*
 * Handles message 1 from the source update by reloading the sites fragment's defaults and then
 * rebuilding its items; other messages are ignored. Nothing is reloaded until the activity holds a
 * sites fragment.
 */
package com.zalletia.ecloudbrowser;

import android.os.Handler;

import com.zalletia.escreen.util.Logger;

class UpdateHandler extends Handler {

	final FLyPlayMainActivity activity;
	
	UpdateHandler(FLyPlayMainActivity activity) {
		this.activity = activity;
	}
	public void handleMessage(android.os.Message msg) {
		
		switch (msg.what) {
		case 1:
		{
			if(activity.videoFragment != null) {
				// The cast is unconditional, so activity.videoFragment must hold a SitesFragment.
				// loadSites runs before refreshItems so that allItems picks up the new defaults.
				SitesFragment videoFragment = (SitesFragment)activity.videoFragment;
				videoFragment.loadSites();
				videoFragment.refreshItems();
			}
			Logger.error("check update the source....");			
		}
			break;

		default:
			break;
		}

	};
}
