package com.zalletia.belnenex.server;

import android.content.Context;

import app.common.AppConstants;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.SimpleWebServer;

/**
 * The phone's HTTP server: serves the files inside its folders, at their own absolute paths, to the
 * device and to browsers on the LAN, and the one file that is shared with the device.
 */
public class HttpServer {
	private final Context context;
	private SimpleWebServer server;
	private volatile String shareFile;

	public HttpServer(Context context) {
		this.context = context;
	}

	public void start(final List<File> folders) {
		server = new SimpleWebServer(null, 0, new File("/"), true) {
			@Override
			public Response serve(IHTTPSession session) {
				String path = shareFile;
				if (path != null && path.equals(session.getUri())) {
					try {
						return newChunkedResponse(Response.Status.OK, getMimeTypeForFile(path), new FileInputStream(path));
					} catch (IOException e) {
						return getNotFoundResponse();
					}
				}
				// the address alone opens the phone's storage; nothing outside its folders is served
				if ("/".equals(session.getUri())) {
					Response storage = newFixedLengthResponse(Response.Status.REDIRECT, MIME_HTML, "");
					storage.addHeader("Location", folders.get(0).getAbsolutePath() + "/");
					return storage;
				}
				if (!isInside(session.getUri(), folders)) {
					return getForbiddenResponse("Only the phone's storage is served.");
				}
				return super.serve(session);
			}
		};
		try {
			server.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
		} catch (IOException e) {
			e.printStackTrace();
			server = null;
		}
	}

	private static boolean isInside(String path, List<File> folders) {
		try {
			File file = new File(path).getCanonicalFile();
			for (File folder : folders) {
				if (file.toPath().startsWith(folder.getCanonicalFile().toPath())) {
					return true;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	public boolean isRunning() {
		return server != null && server.isAlive();
	}

	public int getPort() {
		return isRunning() ? server.getListeningPort() : 0;
	}

	/** http://<phone Wi-Fi IP>:<port>, on loopback while the phone has no Wi-Fi address. */
	public String getUrl() {
		return "http://" + AppConstants.getIpAddress(context) + ":" + getPort();
	}

	/** Serves the file at its own path, also where it lies outside the root. */
	public void setShareFile(String path) {
		shareFile = path;
	}

	public void reset() {
		shareFile = null;
	}

	public void stop() {
		server.stop();
		server = null;
	}
}
