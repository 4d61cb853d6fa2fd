/*
 * Runs ProgramUpdater's UI steps on the handler's thread: message 2 closes the progress dialog and
 * notifies the listener, and message 3 shows the update prompt.
 */
package com.zalletia.update;

import android.os.Handler;
import android.os.Message;

class ProgramUpdateHandler extends Handler{
	 final ProgramUpdater owner;
	
	 ProgramUpdateHandler(ProgramUpdater owner){
		this.owner = owner;
	 }
	
    @Override
    public void handleMessage(Message msg) {
    	switch(msg.what){
    	case 2:
    		this.owner.progressDialog.dismiss();
    		if(owner.listener != null){
    			owner.listener.onDownloadFinished();
    		}
    		break;
    	case 3:
    		try {
    			// The prompt is skipped while the activity is finishing.
    			if (!owner.activity.isFinishing()) {
    				owner.showUpdateDialog();
    			}
    		}catch (Exception e) {
    			e.printStackTrace();
    		}    		
    		break;
    	}
    }
}
