/*
 * Carries AppUpdater's UI work onto the handler's thread: message 1 moves the progress bar, 2
 * installs the downloaded APK, and 3 shows the update prompt.
 */
package com.zalletia.update;

import android.os.Handler;
import android.os.Message;

class UpdateHandler extends Handler{
	final AppUpdater owner;
	
	UpdateHandler(AppUpdater owner){
		this.owner = owner;
	}
	
    @Override
	public void handleMessage(Message msg) {
		switch(msg.what){
		case 1:
			if(!owner.activity.isFinishing() ){
				// Stays null until showProgressDialog inflates the layout.
				if(owner.progressBar != null)
					owner.progressBar.setProgress(owner.progress);
			}
			break;
		case 2:
			owner.installApk();
			break;
		case 3:
			try{
			    if(!owner.activity.isFinishing()){
				owner.showUpdateDialog();
			    }
			}catch(Exception e){
				e.printStackTrace();
			}
			break;
		}
	}
	
}
