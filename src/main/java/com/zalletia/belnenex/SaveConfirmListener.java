package com.zalletia.belnenex;

import android.content.DialogInterface;
import android.content.Intent;

import java.io.File;

/**
 * Asks the device to save the file, then shows the copy's progress (as MainActivity's save does).
 */
class SaveConfirmListener implements DialogInterface.OnClickListener {
	final ProFileActivity activity;
	private final File file;

	SaveConfirmListener(ProFileActivity activity, File file) {
		this.activity = activity;
		this.file = file;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		String path = file.getAbsolutePath();
		activity.sendCommand("Savefile\r\nSave " + UrlCodec.encodePath(path) + " " + MimeTypes.getMimeType(path) + "\r\n\r\n");
		activity.startActivity(new Intent(activity, CopyFileActivity.class).putExtra("saveFile", file.getPath()));
	}
}
