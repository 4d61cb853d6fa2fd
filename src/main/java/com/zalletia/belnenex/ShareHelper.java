package com.zalletia.belnenex;

import android.os.RemoteException;

import java.io.File;
import java.io.IOException;
import java.net.Socket;

/**
 * Asks the device to save a file of the phone: the web server shares it, and the device fetches
 * it into its Upload folder.
 */
class ShareHelper {
	private final MainActivity activity;

	ShareHelper(MainActivity activity) {
		this.activity = activity;
	}

	void prepare(File file) {
		String path = file.getAbsolutePath();
		try {
			if (activity.httpServer != null) {
				activity.httpServer.setShareFile(path);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		Socket socket = activity.app.getSocket();
		if (socket != null) {
			try {
				String msg = "Savefile\r\nSave " + UrlCodec.encodePath(path) + " " + MimeTypes.getMimeType(path) + "\r\n\r\n";
				socket.getOutputStream().write(msg.getBytes());
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
