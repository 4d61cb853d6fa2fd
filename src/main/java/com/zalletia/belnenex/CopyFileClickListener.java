/*
 * Dialog button listener that prepares the file with the share helper and then opens
 * CopyFileActivity with the file's path under the saveFile extra. Preparation runs before the
 * activity starts, whichever button was pressed.
 */
package com.zalletia.belnenex;

import android.content.DialogInterface;
import android.content.Intent;

import java.io.File;

class CopyFileClickListener implements DialogInterface.OnClickListener {
	
	/** The main activity. */
	final MainActivity mainActivity;
	
	/** The file. */
	private final File file;

	/**
	 * Instantiates a new copy file click listener.
	 */
	CopyFileClickListener(MainActivity mainActivity, File file) {

		this.mainActivity = mainActivity;
		this.file = file;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

		this.mainActivity.shareHelper.prepare(this.file);
		Intent intent = new Intent(this.mainActivity, CopyFileActivity.class);
		intent.putExtra("saveFile", this.file.getPath());
		this.mainActivity.startActivity(intent);

	}

}
