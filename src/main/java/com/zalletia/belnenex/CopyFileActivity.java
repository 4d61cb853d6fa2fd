/*
 * Shows the device's progress while it saves a file. onCreate takes the file's name from the
 * saveFile extra and starts a CopyProgressPoller thread, which is handed this activity. The views,
 * progress and response fields are package-visible for that thread and for the CopyFileHandler,
 * and onDestroy raises copyFinished.
 */
package com.zalletia.belnenex;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.net.Socket;

/**
 * Shows the device's progress while it saves a file of the phone.
 */
public class CopyFileActivity extends Activity {
	TextView percentView;
	TextView fileNameView;
	ProgressBar progressBar;
	int progress;
	String fileName;
	/**
	 * Volatile because it is written on the main thread in onDestroy and may be read by the
	 * polling thread.
	 */
	volatile boolean copyFinished;
	String response;
	boolean singleFile;
	final Handler handler = new CopyFileHandler(this);

	/** Asks the device how far the copy is and returns its reply. */
	String readResponse() throws IOException {
		// Returns an empty string when no socket is connected, or when the read gets no bytes (-1
		// at end of stream).
		Socket socket = ((ContextApp) getApplication()).getSocket();
		if (socket == null) {
			return "";
		}
		// Only the bare file name is sent, not its path.
		socket.getOutputStream().write(("getCopyProgress\r\n" + fileName + "\r\n\r\n").getBytes());
		byte[] reply = new byte[1024];
		// A single read into a 1024-byte buffer makes up the reply, so a longer answer is cut off.
		int len = socket.getInputStream().read(reply);
		return len > 0 ? new String(reply, 0, len) : "";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.copyfile);
		percentView = (TextView) findViewById(R.id.copy_percent);
		fileNameView = (TextView) findViewById(R.id.copy_filename);
		progressBar = (ProgressBar) findViewById(R.id.copy_progress);
		File file = new File(getIntent().getStringExtra("saveFile"));
		fileName = file.getName();
		// A folder sets singleFile to false.
		singleFile = !file.isDirectory();
		fileNameView.setText(fileName);
		new Thread(new CopyProgressPoller(this)).start();
	}

	@Override
	protected void onDestroy() {
		copyFinished = true;
		super.onDestroy();
	}
}
