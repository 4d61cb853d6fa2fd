/*
 * On confirm, queues the save command to MsgPassService and opens CopyFileActivity for the same
 * file.
 */
package com.zalletia.belnenex;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.belnenex.util.MsgPassService;

import java.io.File;

/**
 * Asks the device to save the file, then shows the copy's progress (as MainActivity's save does).
 */
public class SaveConfirmListener implements DialogInterface.OnClickListener {
	final Activity activity;
	private final File file;

	public SaveConfirmListener(Activity activity, File file) {
		this.activity = activity;
		this.file = file;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		String path = file.getAbsolutePath();
		// The command has the form "Savefile\r\nSave <url-encoded path> <MIME>\r\n\r\n", the same
		// as ShareHelper's. For example, /sdcard/a.jpg gets image/jpeg.
		activity.startService(new Intent(activity, MsgPassService.class).putExtra("command",
				"Savefile\r\nSave " + UrlCodec.encodePath(path) + " " + MimeTypes.getMimeType(path) + "\r\n\r\n"));
		// CopyFileActivity keeps only the name of this path.
		activity.startActivity(new Intent(activity, CopyFileActivity.class).putExtra("saveFile", file.getPath()));
	}
}
