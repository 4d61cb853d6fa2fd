/*
 * Later button of the program update dialog; it only closes the dialog, and the stored version
 * stays unchanged.
 */
package com.zalletia.update;

import android.content.DialogInterface;

class ProgramUpdateLaterListener implements DialogInterface.OnClickListener{
	final ProgramUpdater owner;
	
	ProgramUpdateLaterListener(ProgramUpdater owner){
		this.owner = owner;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
