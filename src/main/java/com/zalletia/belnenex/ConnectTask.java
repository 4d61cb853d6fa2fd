/*
 * Connects to a device over TCP in the background and then hands the socket on. onPreExecute shows
 * a cancelable progress dialog. doInBackground reads the target from the Intent and tries up to
 * four connects, sending an auth request on the first connect that succeeds. onPostExecute reports
 * the outcome, records the connection or sets up hotspot authentication, and dismisses the dialog.
 * On success the target is saved to the default shared preferences.
 */
package com.zalletia.belnenex;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

class ConnectTask extends AsyncTask {
	
	/** The device port. */
	int devicePort;
	
	/** The device ip. */
	String deviceIp;
	
	/** The socket. */
	Socket socket;
	
	/** The connected. */
	private boolean connected;
	
	/** The device name. */
	String deviceName = "";
	
	/** The progress dialog. */
	private ProgressDialog progressDialog;
	
	/** The speaker port. */
	private int speakerPort;
	
	/** The use hotspot. */
	private boolean useHotspot;
	
	/** The main activity. */
	final MainActivity mainActivity;

	/**
	 * Instantiates a new connect task.
	 */
	ConnectTask(MainActivity mainActivity) {

		this.mainActivity = mainActivity;
	}

	/**
	 * Send auth request.
	 */
	private void sendAuthRequest(Socket socket, int port, String mode) {

		// Without a socket nothing is sent. The request is auth, then the external storage path,
		// port and mode separated by spaces; port 8080 and mode onelong give "auth\r\n<path> 8080
		// onelong\r\n\r\n". Write errors are only printed.
		if (socket == null)
			return;
		String authPath = Environment.getExternalStorageDirectory().getAbsolutePath();
		try {
			
			String auth = "auth\r\n" + authPath + " " + port + " " + mode + "\r\n\r\n";
			socket.getOutputStream().write(auth.getBytes());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Connect device.
	 */
	protected Integer connectDevice(Intent... connectIntent) {

		int connectNumber = 1;
		// Missing extras fall back to port 2012 and speaker port 25123; the name and ip stay null
		// when absent.
		devicePort = connectIntent[0].getIntExtra("devicePort", 2012);
		deviceName = connectIntent[0].getStringExtra("deviceName");
		deviceIp = connectIntent[0].getStringExtra("deviceIp");
		speakerPort = connectIntent[0].getIntExtra("speakerPort", 25123);
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(
				this.mainActivity).edit();
		// device_config is cleared before trying, so a failed or cancelled attempt cannot leave an
		// earlier success flagged.
		editor.putBoolean("device_config", false).commit();
		this.connected = false;
		this.useHotspot = this.mainActivity.isHotspot();
		this.socket = this.mainActivity.app.getSocket();
		// Any socket the app already holds is closed first; each close has its own try, so one
		// failure does not skip the others.
		if (this.socket != null) {
			try {
				this.socket.getOutputStream().close();
			} catch (Exception e) {
			}
			try {
				this.socket.getInputStream().close();
			} catch (Exception e) {
			}
			try {
				this.socket.close();
			} catch (Exception e) {
			}
		}
		// At most four attempts (i = 0 to 3), stopping early on cancel. Each waits one second,
		// then connects with a 1000 ms timeout. An empty ip skips every attempt, so the result is
		// 0.
		for (int i = 0; (i <= 3) && (!isCancelled()); i++){
			boolean isEmpty = TextUtils.isEmpty(deviceIp);
			try {
				if (isEmpty) {
					continue;
				}
				Thread.sleep(1000L);
				socket = new Socket();
				socket.connect(new InetSocketAddress(InetAddress.getByName(this.deviceIp), this.devicePort), 1000);
				// Reads on this socket time out after 500 ms.
				socket.setSoTimeout(500);
				this.mainActivity.app.setSpeakerPort(this.speakerPort);
				int port;
				// The auth port comes from the bound HTTP service when there is one, else from the
				// app.
				if (this.mainActivity.httpServer != null) {
					try{
						
						// Wait up to two seconds for the service to report its port
						long start = System.currentTimeMillis();
						do {
								port = this.mainActivity.httpServer.getPort();
								// A positive port ends the wait; if none appears within 2000 ms,
								// the last value read is sent.
								if (port > 0) {
									break;
								}
						} while (System.currentTimeMillis() - start < 2000 );
					} catch (Exception e) {
							// A failing service call moves on to the next attempt without sending
							// auth.
							ToastUtil.show(mainActivity, "Connect Error:getport");
						    continue;
					}
				} else {
					port = this.mainActivity.app.getServerPort();
				}
				this.mainActivity.app.setSpeakerPort(speakerPort);
				sendAuthRequest(this.socket,port,"onelong");
			} catch (Exception ex) {
				Log.e("ecloud","the exception is:"+ex.getMessage());
				continue;
			}
			// Reached only when the connect and the auth send raised nothing.
			this.connected = true;
			break;
		}
		// On success the target, both ports and the current Wi-Fi SSID are remembered, and
		// device_config is set true.
		if (this.connected) {
			editor.putString("device_ip", this.deviceIp).commit();
			editor.putString("device_name", this.deviceName).commit();
			editor.putInt("device_port", this.devicePort).commit();
			editor.putInt("device_speaker_port", this.speakerPort)
					.commit();
			editor.putBoolean("device_config", true).commit();
			editor.putString("device_network_ssid",
					this.mainActivity.getWifiSsid()).commit();
		} else {
			editor.putBoolean("device_config", false).commit();
		}
		// The result is 1 on success and 0 otherwise.
		if (!this.connected) {
			connectNumber = 0;
		}
		return connectNumber;

	}

	/**
	 * On connect result.
	 */
	protected void onConnectResult(Integer result) {

		if (result.intValue() == 0) {

			this.mainActivity.onConnectFailed();
			ToastUtil.show(this.mainActivity, this.mainActivity.getResources()
					.getString(R.string.connect_err_try_again));

		} else {
			Log.i("ecloud","this is sucessful connected");
			this.mainActivity.onConnectSucceeded();
			// In hotspot mode the connection is recorded only once AuthSuccessCallback fires;
			// otherwise it is recorded now and the connection manager is started.
			if (this.useHotspot) {

				this.mainActivity.connectionManager.setSocket(this.socket);
				this.mainActivity.connectionManager.setAuthCallback(new AuthSuccessCallback(this));
				this.mainActivity.connectionManager.setDeviceName(this.deviceName);

			} else {

				this.mainActivity.app.setConnection(this.socket,
						this.deviceIp, this.deviceName, this.devicePort);
				this.mainActivity.connectionManager.setSocket(this.socket);
				this.mainActivity.connectionManager.start();

			}

		}

		// The dialog from onPreExecute is dismissed on both paths.
		this.progressDialog.dismiss();
		super.onPostExecute(result);

	}

	@Override
	protected Object doInBackground(Object... params) {

		// Only the first parameter is used, and it must be an Intent.
		Object result = connectDevice((Intent) params[0]);

		return result;
	}

	@Override
	protected void onPostExecute(Object result) {

		onConnectResult((Integer) result);
	}

	@Override
	protected void onPreExecute() {

		this.progressDialog = new ProgressDialog(this.mainActivity);
		this.progressDialog.setTitle(this.mainActivity.getResources()
				.getString(R.string.connecting));
		this.progressDialog.setMessage(this.mainActivity.getResources()
				.getString(R.string.pleasewait));
		this.progressDialog.setCancelable(true);
		this.progressDialog.setIndeterminate(true);
		this.progressDialog.show();
		super.onPreExecute();

	}

}
