/*
 * Later button of the app update dialog; it only closes the dialog, so a later check asks again.
 */
package com.zalletia.update;

import android.content.DialogInterface;

class UpdateLaterListener implements DialogInterface.OnClickListener{
	final AppUpdater owner;
	
	UpdateLaterListener(AppUpdater owner){
		this.owner = owner;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
