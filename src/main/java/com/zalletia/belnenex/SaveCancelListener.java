/*
 * Dismisses ProFileActivity's save dialog without asking the device to save.
 */
package com.zalletia.belnenex;

import android.content.DialogInterface;

/**
 * Closes ProFileActivity's save dialog.
 */
class SaveCancelListener implements DialogInterface.OnClickListener {
	final ProFileActivity activity;

	SaveCancelListener(ProFileActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// cancel also triggers any cancel listener set on the dialog.
		dialog.cancel();
	}
}
