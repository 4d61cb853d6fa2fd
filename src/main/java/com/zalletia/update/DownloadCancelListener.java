/*
 * Cancel button of the download progress dialog: it closes the dialog and sets the flag that
 * DownloadThread polls between buffer writes.
 */
package com.zalletia.update;

import android.content.DialogInterface;

class DownloadCancelListener implements DialogInterface.OnClickListener{
	final AppUpdater owner;
	
	DownloadCancelListener(AppUpdater owner){
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		owner.cancelled = true;
	}
}
