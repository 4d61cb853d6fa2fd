/*
 * Update button of the program dialog: it closes the dialog and, unless the activity is finishing,
 * opens the progress dialog that starts the download.
 */
package com.zalletia.update;

import android.content.DialogInterface;

class ProgramUpdateConfirmListener implements DialogInterface.OnClickListener{
	final ProgramUpdater owner;
	
	ProgramUpdateConfirmListener(ProgramUpdater owner){
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		try{
			if(!owner.activity.isFinishing()){
				owner.showProgressDialog();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
