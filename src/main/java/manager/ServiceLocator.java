package manager;

import android.content.Context;

/**
 * The app's parts that the other version's screens share, one of each for the application.
 */
public class ServiceLocator {
	private static ServiceLocator instance;
	private final FileServer fileServer;

	private ServiceLocator(Context context) {
		fileServer = new FileServer(context);
	}

	public static synchronized ServiceLocator getComponent(Context context) {
		if (instance == null || instance.fileServer.context != context.getApplicationContext()) {
			instance = new ServiceLocator(context.getApplicationContext());
		}
		return instance;
	}

	public FileServer getFileServer() {
		return fileServer;
	}
}
