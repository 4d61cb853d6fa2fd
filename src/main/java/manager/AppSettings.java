package manager;

import com.belnenex.mirror.MediaProjectionHolder;
import com.zalletia.belnenex.ContextApp;
import com.zalletia.belnenex.tvremote.RemoteController;

import java.io.IOException;
import java.net.Socket;

/**
 * The connected box as the other version's screens see it: whether it is connected, what it said
 * it can do (its getFeatures reply, a comma-separated list), and the commands about its sound and
 * the phones that cast to it.
 */
public class AppSettings extends RemoteController {
	private final ContextApp app;
	private int downloadStatus;

	/** The connected box. */
	public class Device {
		public String getName() {
			return app.getDeviceName();
		}
	}

	AppSettings(ContextApp app) {
		super(app);
		this.app = app;
	}

	private boolean hasFeature(String feature) {
		String features = app.getServerFeatures();
		if (features != null) {
			for (String name : features.trim().split(",")) {
				if (name.trim().equals(feature)) {
					return true;
				}
			}
		}
		return false;
	}

	public boolean isConnected() {
		Socket socket = app.getSocket();
		return socket != null && socket.isConnected() && !socket.isClosed();
	}

	/** The phone's screen is mirrored to the box. */
	public boolean isMirroring() {
		return MediaProjectionHolder.getInstance().isActive();
	}

	public Device getDevice() {
		return new Device();
	}

	/** Renames the box, which then answers discovery and serverinfo under the new name. */
	public void setDeviceName(String name) {
		send("serverinfo", "name " + name);
		app.setConnection(app.getSocket(), app.getDeviceIp(), name, app.getPort());
	}

	public boolean isRemoteControlEnabled() {
		return hasFeature("KEYEVENT");
	}

	public boolean isKeyboardSupported() {
		return hasFeature("TextInput");
	}

	public boolean isBackKeyDisabled() {
		return hasFeature("back_key_disabled");
	}

	public boolean isReverseControlSupported() {
		return hasFeature("ReverseControl");
	}

	public boolean isInverted() {
		return hasFeature("inverted");
	}

	public boolean isHostOnly() {
		return hasFeature("host_only");
	}

	public boolean isNavVisible() {
		return hasFeature("nav_visible");
	}

	public boolean isCaptureAllowed() {
		return hasFeature("Capture");
	}

	public boolean isSimpleMode() {
		return hasFeature("simple_mode");
	}

	public boolean isLocked() {
		return hasFeature("locked");
	}

	public boolean isToolbarHidden() {
		return hasFeature("toolbar_hidden");
	}

	public boolean isV2Protocol() {
		return hasFeature("TVMirrorStartV2");
	}

	/** The port of the box's screen stream to the phone. */
	public int getMirrorPort() {
		return 51035;
	}

	/** The box's network, as JSON, for a tag that leads other phones to it; null without an answer. */
	public String getNetworkInfo() {
		Socket socket = app.getSocket();
		if (socket == null) {
			return null;
		}
		try {
			socket.getOutputStream().write("NetworkInfo\r\nget\r\n\r\n".getBytes());
			byte[] reply = new byte[1024];
			int length = socket.getInputStream().read(reply);
			return length > 0 ? new String(reply, 0, length).trim() : null;
		} catch (IOException e) {
			return null;
		}
	}

	/** Whether the box plays the sound of the screen it mirrors. */
	public void setVolumeOn(boolean on) {
		send("MediaControl", "setVolumeOn " + (on ? 1 : 0));
	}

	/** 1 when a download finished, 0 when it failed. */
	public void setDownloadStatus(int status) {
		downloadStatus = status;
	}

	public void acceptModeratorRequest(String ip) {
		send("Moderator", "accept " + ip);
	}

	public void stopClientCast(String ip) {
		send("Moderator", "stopcast " + ip);
	}

	public void invokeClientCast(String ip) {
		send("Moderator", "cast " + ip);
	}

	public void requestMirrorControllable(String ip) {
		send("Moderator", "control " + ip);
	}

	public void disconnectClient(String ip) {
		send("Moderator", "disconnect " + ip);
	}
}
