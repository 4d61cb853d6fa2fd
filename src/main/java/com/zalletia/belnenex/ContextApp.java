package com.zalletia.belnenex;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.StrictMode;
import android.preference.PreferenceManager;

import java.io.File;
import java.net.Socket;

/**
 * The application: holds the one socket to the device, the device's address, and the file that
 * is being shown on it.
 */
public class ContextApp extends Application {
	private Socket socket;
	private String deviceIp;
	private String deviceName;
	private int devicePort;
	private int speakerPort;
	private String deviceInfo;
	private String serverFeatures;
	private String serverUrl;
	private int serverPort;
	private File currentFile;
	private File cacheFile;

	/** The running application, for CustomApplication's static calls. */
	static ContextApp instance;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// The screens talk to the device on the main thread.
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
	}

	public Socket getSocket() {
		return socket;
	}

	public void setSocket(Socket socket) {
		this.socket = socket;
	}

	public void setSocket(Socket socket, String ip, int port) {
		setConnection(socket, ip, port);
	}

	public void setConnection(Socket socket, String ip, int port) {
		this.socket = socket;
		this.deviceIp = ip;
		this.devicePort = port;
	}

	public void setConnection(Socket socket, String ip, String name, int port) {
		setConnection(socket, ip, port);
		this.deviceName = name;
	}

	public String getHost() {
		return deviceIp;
	}

	public String getDeviceIp() {
		return deviceIp;
	}

	/** The device's TCP port. */
	public int getPort() {
		return devicePort;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setSpeakerPort(int speakerPort) {
		this.speakerPort = speakerPort;
	}

	public void setMac(String mac) {
		this.deviceInfo = mac;
	}

	public String getDeviceInfo() {
		return deviceInfo;
	}

	public void setServerFeatures(String features) {
		this.serverFeatures = features;
	}

	/** What the box said it can do (getFeatures), or null before it answered. */
	public String getServerFeatures() {
		return serverFeatures;
	}

	/** Publishes the phone's web server, http://host:port/. */
	public void setServerUrl(String url) {
		this.serverUrl = url;
		this.serverPort = url == null ? 0 : android.net.Uri.parse(url).getPort();
	}

	/** The phone's web server port, 0 while it does not run. */
	public int getServerPort() {
		return serverPort;
	}

	public int getWebPort() {
		return serverPort;
	}

	public File getCurrentFile() {
		return currentFile;
	}

	public File getMediaFile() {
		return currentFile;
	}

	public void setCurrentFile(File file) {
		this.currentFile = file;
	}

	public void setFile(File file) {
		this.currentFile = file;
	}

	public void setCacheFile(File file) {
		this.cacheFile = file;
	}

	/** Takes the last device from the saved config while no device is connected. */
	public void loadConfig() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		if (socket == null && prefs.getBoolean("device_config", false)) {
			deviceIp = prefs.getString("device_ip", null);
			deviceName = prefs.getString("device_name", null);
			devicePort = prefs.getInt("device_port", 2012);
			speakerPort = prefs.getInt("device_speaker_port", 25123);
		}
	}
}
