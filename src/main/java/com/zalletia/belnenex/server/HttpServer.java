package com.zalletia.belnenex.server;

import android.content.Context;

import app.common.AppConstants;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.SimpleWebServer;

/**
 * The phone's HTTP server: serves the files under its root to the device and to browsers on the
 * LAN, and the one file that is shared with the device.
 */
public class HttpServer {
	private final Context context;
	private SimpleWebServer server;
	private volatile String shareFile;

	public HttpServer(Context context) {
		this.context = context;
	}

	public void start(File root) {
		server = new SimpleWebServer(null, 0, root, true) {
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
