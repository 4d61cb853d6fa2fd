/*
 * Holds one set of box-facing helpers, all built together from the application context, and
 * getComponent hands out that set. The constructor casts the context to ContextApp, so the
 * application must be one. FileServer's context also serves as the record of which application the
 * set belongs to, and both address getters read it back.
 */
package manager;

import android.content.Context;

import com.zalletia.belnenex.ContextApp;

/**
 * The app's parts that the other version's screens share, one of each for the application.
 */
public class ServiceLocator {
	private static ServiceLocator instance;
	private final FileServer fileServer;
	private final AppSettings appSettings;
	private final ImageProcessor imageProcessor;
	private final ControlManager controlManager;
	private final MouseService mouseService;
	private final AirMouseController airMouseController;

	private ServiceLocator(Context context) {
		ContextApp app = (ContextApp) context;
		fileServer = new FileServer(context);
		appSettings = new AppSettings(app);
		imageProcessor = new ImageProcessor(app);
		controlManager = new ControlManager(app);
		mouseService = new MouseService(app);
		airMouseController = new AirMouseController(app);
	}

	public static synchronized ServiceLocator getComponent(Context context) {
		// Compared by identity: an application context other than the stored one replaces every
		// helper with new ones.
		if (instance == null || instance.fileServer.context != context.getApplicationContext()) {
			instance = new ServiceLocator(context.getApplicationContext());
		}
		return instance;
	}

	public FileServer getFileServer() {
		return fileServer;
	}

	public AppSettings getAppSettings() {
		return appSettings;
	}

	/**
	 * Returns the same object as getAppSettings.
	 */
	public AppSettings getSettings() {
		return appSettings;
	}

	public ImageProcessor getImageProcessor() {
		return imageProcessor;
	}

	public ControlManager getControlManager() {
		return controlManager;
	}

	public MouseService getMouseService() {
		return mouseService;
	}

	public AirMouseController getAirMouseController() {
		return airMouseController;
	}

	/** The connected box, as other phones reach it: its address. */
	public String getDeviceId() {
		return ((ContextApp) fileServer.context).getDeviceIp();
	}

	/** The box whose screen a capture takes: its address. */
	public String getCaptureSource() {
		// getHost here and getDeviceIp above are separate ContextApp values.
		return ((ContextApp) fileServer.context).getHost();
	}
}
