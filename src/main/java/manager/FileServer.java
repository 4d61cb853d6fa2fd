package manager;

import android.content.Context;

import com.zalletia.belnenex.server.HttpServer;

import com.zalletia.escreen.util.StorageUtils;

/**
 * The phone's file server as a switch: the same HTTP server that the WebServer service runs,
 * serving the phone's files, started and stopped at once.
 */
public class FileServer {
	final Context context;
	private final HttpServer server;

	FileServer(Context context) {
		this.context = context;
		this.server = new HttpServer(context);
	}

	public boolean isEnabled() {
		return server.isRunning();
	}

	public void setEnabled(boolean enabled) {
		if (enabled && !server.isRunning()) {
			server.start(StorageUtils.getStorageVolumes());
		} else if (!enabled && server.isRunning()) {
			server.stop();
		}
	}

	public int getPort() {
		return server.getPort();
	}
}
