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
	CopyFileClickListener(MainActivity mainActivityVar, File fileVar) {

		this.mainActivity = mainActivityVar;
		this.file = fileVar;
	}

	/**
	 * The helper is prepared with the file before CopyFileActivity starts. The path goes in the
	 * "saveFile" extra.
	 */
	@Override
	public void onClick(DialogInterface arg0, int arg1) {

		this.mainActivity.fileHelper.prepare(this.file);
		Intent intent = new Intent(this.mainActivity, CopyFileActivity.class);
		intent.putExtra("saveFile", this.file.getPath());
		this.mainActivity.startActivity(intent);

	}

}
