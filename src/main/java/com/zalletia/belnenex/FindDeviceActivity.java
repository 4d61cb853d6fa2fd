/*
 * Finds devices on the local network and lets the user pick one. It sends a UDP probe to a
 * broadcast address and parses replies that start with "ECloudBox", then adds Wi-Fi scan results
 * whose SSID contains a configured prefix. Scan threads fill foundDevices and seenHosts, then post
 * messages to the handler, while the list adapter shows displayList. When started by a VIEW or
 * SEND intent, it sends Openfile or OpenLink commands over the socket held by ContextApp and may
 * open a player or image screen. The lists are copy-on-write, so worker threads can add and remove
 * entries while the UI thread iterates them, and the volatile flags scanning and finishing are
 * polled by the receive loops.
 */
package com.zalletia.belnenex;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.zalletia.belnenex.tvremote.RemoteMainActivity;
import com.zalletia.escreen.util.Logger;
import com.zalletia.update.AppUpdater;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 
 *@Description: 查找设备的Activity
 */
@SuppressLint("HandlerLeak")
public class FindDeviceActivity extends ListActivity {	
	/**
	 * Static, so it is shared across instances; onCreate resets it to false each time the activity
	 * is created.
	 */
	public static boolean skipAutoConnect;
	public static boolean updateAvailable;
	/**
	 * Set true in onListItemClick. It is package-private, like several fields below, so other
	 * classes in this package can read it.
	 */
	boolean userSelected;
	/**
	 * Closed by closeBroadcastSocket; onDestroy calls that only when this field is non-null.
	 */
	private DatagramSocket broadcastSocket;	
	private LinearLayout backLayout;							//标题所在布局
	private ImageButton refreshButton,backButton;                                   //刷新按钮和返回按钮
	/**
	 * Set true in onResume and when discoverDevices gives up; set false on pause, on a list click
	 * and when the broadcast socket is closed.
	 */
	volatile boolean scanning;									// 扫描标志
	/**
	 * Set by finish(); both UDP receive loops check it on each pass and stop once it is true.
	 */
	volatile boolean finishing;									// 是否处于finish时的标志
	/**
	 * IP strings of devices already added, used to skip duplicate replies; an IP is removed again
	 * when its device ages out in scanDevices.
	 */
	private List seenHosts = new CopyOnWriteArrayList();					//已发现设备的ip地址集合
	List foundDevices = new CopyOnWriteArrayList();					//刷新出来的所有设备集合
	/**
	 * Backing list of the adapter built in initViews; the scan code fills foundDevices, not this
	 * list.
	 */
	List displayList = new CopyOnWriteArrayList();					//真正显示到列表界面中的设备List
	final Lock scanLock = new ReentrantLock();
	/**
	 * Holds only the most recent connect thread; each connectDevice call replaces the reference.
	 */
	private Thread workerThread;								//工作线程
	private ProgressBar progressBar;

	private WifiManager wifiManager;
	DeviceListAdapter adapter;									//设备列表适配器
	private String updateUrl;
	private String ssidFilters;
	private Intent launchIntent;
	ContextApp app;														//应用对象，保存socket及其IP和端口
	private boolean fromViewAction;						// 是否为view动作启动
	private boolean fromShareAction;					//是否为分享动作启动
	boolean isReconnect;											//是否要重新连接
	private boolean isRemoteControl;									//是否进入遥控
	IHttpServer httpServer;
	
	/**
	 * Bound in bindWebService and unbound in onDestroy, both only for VIEW or SEND launches.
	 */
	private ServiceConnection serviceConnection = new FindDeviceServiceConnection(this);
	/**
	 * Lets the scan and connect threads hand results back to the main thread with message codes 0,
	 * 3, 4 and 5.
	 */
	private Handler handler = new FindDeviceHandler(this);
	
	@Override
	protected void onResume() {
		super.onResume();

		scanning = true;
		// killBackgroundProcesses exists from API level 8, hence the version check.
		if (Build.VERSION.SDK_INT > 7) {
			ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
			am.killBackgroundProcesses("com.zalletia.EcloudBrowser");
		}
		wifiManager = (WifiManager) this.getSystemService(Context.WIFI_SERVICE);
		// Must run before the flag checks below; it resets both launch flags on every resume.
		parseLaunchIntent();					//解析启动的intent
		if (fromViewAction || fromShareAction) {
		} else {
			WifiInfo info = wifiManager.getConnectionInfo();
			// A null BSSID means the device is not associated with an access point, so the generic
			// status text is shown instead of the SSID.
			if (info == null || info.getBSSID()==null) {
				ToastUtil.show(this, getResources().getString(R.string.status));
			} else {
				ToastUtil.show(
						this,
						getResources().getString(R.string.wificonnected) + info.getSSID());
			}
		}
		
		// With Wi-Fi off, a dialog is shown and the progress bar is hidden; otherwise message 5 is
		// queued 300 ms later.
		if (!isWifiOn()) {
			showNetworkUnavailable();
		} else {
			handler.sendEmptyMessageDelayed(5,300);
			// updateUrl comes from the raw config read in onCreate; if that read failed it is
			// null, which isEmpty also treats as empty.
			if(!TextUtils.isEmpty(updateUrl)){            //when do not configure update url, do not perform update check;
				AppUpdater update = new AppUpdater(this, updateUrl, "com.zalletia.belnenex");
				update.checkInBackground();
			}
		}
	}
	
	/**
	 * Image, audio and video URIs are resolved through the MediaStore DATA column, and text/application URIs use the URI path as is. Any
	 * other type, or any exception such as an empty or null cursor, yields "".
	 */
	private String getFilePath(Uri uri, String mimeType) {
        try {
            String path = "";
            Cursor cursor = null;
            if (mimeType.startsWith("image")) {
                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                cursor = getContentResolver().query(uri, filePathColumn, null, null, null);
                int columnIndex = cursor.getColumnIndexOrThrow(filePathColumn[0]);
                cursor.moveToFirst();
                path = cursor.getString(columnIndex);
            } else if (mimeType.startsWith("audio")) {
                String[] filePathColumn = {MediaStore.Audio.Media.DATA};
                cursor = getContentResolver().query(uri, filePathColumn, null, null, null);
                int columnIndex = cursor.getColumnIndexOrThrow(filePathColumn[0]);
                cursor.moveToFirst();
                path = cursor.getString(columnIndex);
            } else if (mimeType.startsWith("text") || mimeType.startsWith("application")) {
                // No query is made here, so a content URI yields only its path component rather
                // than a file system path.
                path = uri.getPath();
            } else if (mimeType.startsWith("video")) {
                String[] filePathColumn = {MediaStore.Video.Media.DATA};
                cursor = getContentResolver().query(uri, filePathColumn, null, null, null);
                int columnIndex = cursor.getColumnIndexOrThrow(filePathColumn[0]);
                cursor.moveToFirst();
                path = cursor.getString(columnIndex);
            }
            if (cursor != null) {
                cursor.close();
            }
            return path;
        } catch (Exception e) {
            return "";
        }
    }

	/**
	 * Writes an "auth" header line, then the external storage root, port and mode separated by
	 * spaces, and a blank line that ends the command. For example, port 8080 with mode "onelong"
	 * sends "auth\r\n<root> 8080 onelong\r\n\r\n". Nothing is sent when ContextApp has no socket,
	 * and write errors are only printed.
	 */
	void sendAuth(int port, String mode) {
		Socket socket = app.getSocket();
		if (socket != null) {
			try {
				OutputStream os = socket.getOutputStream();
				String msg = "auth" + "\r\n" + Environment.getExternalStorageDirectory().getAbsolutePath() + " "
						+ port + " " + mode + "\r\n\r\n";
				os.write(msg.getBytes());
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Returns at once; the connection runs in DeviceConnectTask on a new thread.
	 */
	private void connectDevice(DeviceInfo info) {
		try {
			workerThread = new Thread(new DeviceConnectTask(this, info));
			workerThread.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sends "Openfile\r\nOpen <encoded path> <type>\r\n\r\n", where the type is what MimeTypes
	 * reports for the path. Without a socket in ContextApp nothing is sent.
	 */
	private void sendOpenFile(File file) {
		Socket socket = app.getSocket();
		if (socket != null) {
			try {
				OutputStream os = socket.getOutputStream();
				String filePath = file.getAbsolutePath();
				String msg = "Openfile" + "\r\n" + "Open " + UrlCodec.encodePath(filePath) + " "
						+ MimeTypes.getMimeType(filePath) + "\r\n" + "\r\n";
				os.write(msg.getBytes());
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Builds a 50-byte probe of five big-endian ints at offsets 0 to 16. All are zero except the
	 * one at offset 12, which holds the payload length 13 for "FindECloudBox". The payload fills
	 * bytes 20 to 32, and bytes 33 to 49 stay zero. It is sent to port 48689 at the given address.
	 */
	private void sendDiscovery(DatagramSocket s, InetAddress address) throws IOException {
		byte[] data = "FindECloudBox".getBytes();
		byte[] probe = new byte[50];
		writeInt(probe, 0, 0);
		writeInt(probe, 4, 0);
		writeInt(probe, 8, 0);
		writeInt(probe, 12, data.length);
		writeInt(probe, 16, 0);
		System.arraycopy(data, 0, probe, 20, data.length);
		DatagramPacket outPacket = new DatagramPacket(probe, probe.length , address,
				48689);
		s.send(outPacket);
	}
	
	/**
	 * Big-endian: the most significant byte goes first, so 13 written at offset 12 gives bytes 00
	 * 00 00 0D at 12 to 15. The caller must leave four bytes of room from offset.
	 */
	private static void writeInt(byte[] buffer, int offset, int value) {
		int temp = offset;
		buffer[temp++] = (byte) (value >> 24 & 0xff);
		buffer[temp++] = (byte) (value >> 16 & 0xff);
		buffer[temp++] = (byte) (value >> 8 & 0xff);
		buffer[temp++] = (byte) (value & 0xff);
	}
	
	@SuppressLint("NewApi")
	void saveDeviceConfig(DeviceInfo info) {
		// Writes the keys that loadSavedDevice reads; "device_config" marks that the others are
		// present. apply() is API 9, hence the lint suppression.
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
		editor.putBoolean("device_config", true).apply();
		editor.putString("device_name", info.name).apply();
		editor.putString("device_ip", info.ip).apply();
		editor.putInt("device_port", info.port).apply();
		editor.putInt("device_speaker_port", info.speakerPort).apply();
	}
	
	public static boolean isValidUrl(String string) {
		if (!TextUtils.isEmpty(string)) {
			if(string.contains("http://") || string.contains("https://")){
				string = string.substring(string.indexOf("http"));
			}
			try {
				new URL(string);
				return true;
			} catch (MalformedURLException e) {
				Logger.debug("is not valid url--------");
				return false;
			}
		}
		return false;
	}

	private void sendOpenLink(String link) {
		Socket socket = app.getSocket();
		if (socket != null) {
			try {
				OutputStream os = socket.getOutputStream();
				// A link of another scheme, e.g. "ftp://host/a", is sent whole.
				String url = link.substring(Math.max(0, link.indexOf("http")));
				// The command is the "OpenLink" line, the URL line and a terminating blank line.
				String msg = "OpenLink" + "\r\n" + url + "\r\n\r\n";
				os.write(msg.getBytes());
			} catch (IOException e) {
				Logger.debug("share web encounter error>>>>>>>> see following");
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * A one-shot search that reports the first new reply as message 3 and then closes the socket.
	 * It binds exactly port 48689, sleeping 500 ms after each failure. Because the counter is
	 * checked before it is incremented, the seventh failed bind returns with scanning set true.
	 */
	final void discoverDevices() {
		DatagramSocket socket = null;
		seenHosts.clear();
		foundDevices.clear();
		boolean socketCreated = false;
		int bindAttempts = 0;
		do {
			try {
				socket = new DatagramSocket(48689);
				socket.setReuseAddress(true);
				socketCreated = true;
			} catch (SocketException e) {
				try {
					Thread.sleep(500);
					if (bindAttempts > 5) {
						scanning = true;
						return;
					}
					bindAttempts++;
				} catch (Exception ex) {
				}
			}
		} while (!socketCreated);
		int timeouts = 0;
		try {
				// The target comes from the system property belnenex.discovery.address and
				// defaults to the limited broadcast address 255.255.255.255.
				InetAddress address = InetAddress.getByName(System.getProperty("belnenex.discovery.address", "255.255.255.255"));
				sendDiscovery(socket, address);
				socket.setBroadcast(true);
				// With a 200 ms timeout, receive never blocks longer than that, so the loop
				// notices finishing within about 200 ms.
				socket.setSoTimeout(200);
		} catch (Exception e) {
			Log.i("finddevices",
					"startConnectWifi send failed!");
			return;
		}
		while (!finishing) {
			byte[] buffer = new byte[1024];
			DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
			try {
				socket.receive(packet);
				String response = new String(packet.getData(), 0, packet.getLength());
				if (response.startsWith("ECloudBox")) {
					String ip = packet.getAddress().getHostAddress();
					// Hosts already in seenHosts are ignored; this method only clears that list
					// and never adds to it.
					if (!seenHosts.contains(ip)) {
						// Replies have the form "ECloudBox:name:port:speakerPort[:...]". For
						// example, "ECloudBox:Box:8080:9090" has 4 parts, so the last constructor
						// argument defaults to "sn=0x0000". With more than 5 parts, parts[5] is
						// used instead and parts[4] is skipped.
						String[] parts = response.split(":");
						if (parts.length < 4) {
							continue;
						}
						String name = parts[1];
						String port = parts[2];
						String speakerPort = parts[3];
						DeviceInfo info = null;
						if (parts.length > 5) {
							info = new DeviceInfo(this, name, ip, port, speakerPort,
									parts[5]);
						} else {
							info = new DeviceInfo(this, name, ip, port, speakerPort,
									"sn=0x0000");
						}
					        Message msg = new Message();
					        msg.what = 3;
					        msg.obj = info;
					        handler.sendMessage(msg);
					        socket.disconnect();
					        socket.close();
					        return;
					}
				}
			} catch (SocketTimeoutException e) {
				// Each timeout resends the probe. Timeouts 0 through 5 resend, and the seventh
				// silent 200 ms window closes the socket, about 1.4 s of silence in all.
				if (timeouts > 5) {
					socket.disconnect();
					socket.close();
					scanning = true;
					return;
				}
				try {
					sendDiscovery(socket, InetAddress.getByName(System.getProperty("belnenex.discovery.address", "255.255.255.255")));
				} catch (Exception ex) {}
				timeouts++;
			} catch (IOException e) {
				continue;
			}
		}
	}
	
	/**
	 * Starting the service before binding keeps it running after unbindService in onDestroy.
	 * setPackage limits the intent to this app.
	 */
	final void bindWebService() {
		if (fromViewAction || fromShareAction) {
			Intent intent = new Intent("com.zalletia.belnenex.intent.WEBSERVER");
			intent.setAction("com.zalletia.belnenex.intent.WEBSERVER");
			intent.setPackage(getPackageName());
			startService(intent);
			bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
		}
	}
	
	final void loadSavedDevice() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		if (prefs.getBoolean("device_config", false)) {
			// Missing ports default to 0, so both port strings are at least "0" and never empty;
			// in practice only the IP and name decide whether to connect.
			String port = String.valueOf(prefs.getInt("device_port", 0));
			String ip = prefs.getString("device_ip", "");
			String speakerPort = String.valueOf(prefs.getInt("device_speaker_port", 0));
			String deviceName = prefs.getString("device_name", "");
			Logger.debug("deviceName===" + deviceName + "  ,speakPort--"+ speakerPort+" port--"+port+" ,ip=="+ip);
			if (!TextUtils.isEmpty(ip) && !TextUtils.isEmpty(deviceName) && !TextUtils.isEmpty(port) && !TextUtils.isEmpty(speakerPort)) {
				// The saved device name is passed as the sixth argument, in place of the value
				// scans take from the reply.
				DeviceInfo savedDevice = new DeviceInfo(this, deviceName, ip, port, speakerPort , deviceName);
				Logger.debug("info.ip=" + savedDevice.ip + "  ,port--"+ savedDevice.port);
				connectDevice(savedDevice);
			}
		}
	}
	
	private void showNetworkUnavailable() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The dialog cannot be cancelled, so the user must choose the Wi-Fi settings button or the
		// cancel button.
		builder.setIcon(R.drawable.dialog_warning)
		.setTitle(R.string.tips)
		.setMessage(R.string.network_unavailable)
		.setCancelable(false)
		.setPositiveButton(R.string.yes, new WifiSettingsClickListener(this));

		builder.setNegativeButton(R.string.cancel, new CancelClickListener(this));
		builder.create().show();
		progressBar.setVisibility(View.GONE);
	}
	
	/**
	 * True when the Wi-Fi radio is on, even if it is not connected to a network.
	 */
	private boolean isWifiOn() {
		return wifiManager.isWifiEnabled();
	}
	
	private void initViews() {
		refreshButton = (ImageButton) findViewById(R.id.refresh);
		backLayout = (LinearLayout) findViewById(R.id.ll_deviceback);
		backLayout.setOnClickListener(new FinishClickListener(this));
		backButton = (ImageButton) findViewById(R.id.device_back);
		backButton.setOnClickListener(new CloseClickListener(this));
		
		// The adapter wraps displayList, so only entries copied there appear on screen.
		adapter = new DeviceListAdapter(this, displayList);
		setListAdapter(adapter);
	}
	
	private void parseLaunchIntent() {
		fromViewAction = false;
		fromShareAction = false;
		// launchIntent is set only when the intent has an action; handleShareIntent depends on
		// this. Actions other than VIEW and SEND, such as the control-pane action, leave both
		// flags false.
		if (getIntent().getAction() != null) {
			launchIntent = getIntent();
			fromViewAction = launchIntent.getAction().equals(Intent.ACTION_VIEW);
			fromShareAction = launchIntent.getAction().equals(android.content.Intent.ACTION_SEND);
			Logger.debug("isFromShare==" + fromShareAction+ " ,isActionView==" + fromViewAction);
		}
	}
	
	
	/**
	 * Handles a VIEW or SEND launch after parseLaunchIntent. Plain text that holds a URL is sent
	 * as OpenLink. Otherwise the file path comes from the stream or data URI, used directly for
	 * /storage paths (and /mnt for SEND) or resolved through getFilePath. A missing file posts
	 * message 4 and finishes.
	 */
	final void handleShareIntent() {
		File file = null;
		String filepath = "";
		String mimeType = launchIntent.getType();
		if (fromShareAction) {
			Uri uri = null;
			Logger.debug("before get parcelable extra-------------------" + 
			launchIntent.toString() + " , text--"+launchIntent.getStringExtra(Intent.EXTRA_TEXT));
			if(mimeType.equals("text/plain")){
				String url = launchIntent.getStringExtra(Intent.EXTRA_TEXT); 
				if(isValidUrl(url)){
					sendOpenLink(launchIntent.getStringExtra(Intent.EXTRA_TEXT));
					finish();
					return;
				}
			}
			uri = (Uri) launchIntent.getParcelableExtra(Intent.EXTRA_STREAM);
			if (uri == null) {
				finish();
				return;
			} else {
				Logger.debug("mFileUri---" + uri.toString() + " , file type=="+mimeType);
				if (uri.getPath().startsWith("/storage")|| uri.getPath().startsWith("/mnt")) {
					filepath = uri.getPath();
				} else {
					filepath = getFilePath(uri, mimeType);
				}
				if (!TextUtils.isEmpty(filepath)) {
					file = new File(filepath);
					Logger.debug("mFileUri---" + uri.toString() + " ,filepath=="+ filepath);

				}
			}
		} else {
			if (launchIntent.getData().getPath().startsWith("/storage")) {
				filepath = launchIntent.getData().getPath();
			} else {
				filepath = getFilePath(launchIntent.getData(), mimeType);
			}
			Logger.debug(" ,file path==" + filepath);
			if (!TextUtils.isEmpty(filepath)) {
				file = new File(filepath);
			}
		}
		if (file == null || !file.exists() || file.getParent() == null) {
			handler.sendEmptyMessage(4);
			finish();
			return;
		}
		// Asks the cache service to work on the file's parent directory, which the check above
		// guarantees is non-null.
		Intent intent = new Intent("com.zalletia.belnenex.intent.CACHE_480X320");
		intent.setPackage(getPackageName());
		intent.putExtra("dir", file.getParent());
		startService(intent);
		// Images get no Openfile command. Other types are sent to the box, so "application/pdf" is
		// sent and then the activity just finishes.
		if (!mimeType.contains("image")) {
			sendOpenFile(file);
		}
		app.setFile(file);
		// Media types open RemotePlayer and images open ImageControl, both told to close the
		// socket when done; the file is stored in ContextApp first so those screens can reach it.
		if (mimeType.contains("video")|| mimeType.contains("audio")) {
			Intent i = new Intent(this, RemotePlayer.class);
			i.putExtra("needCloseSocket", true);
			startActivity(i);
		} else if (mimeType.contains("image")) {
			Logger.debug("going to open ImageControl.class");
			Intent i = new Intent(this, ImageControl.class);
			i.putExtra("needCloseSocket", true);
			startActivity(i);
		}
		finish();
	}
	
	public ProgressDialog createProgressDialog(String message) {
		ProgressDialog dialog = new ProgressDialog(this);
		// Uses the system alert window type so the dialog can be shown over other windows. The
		// message is always the connecting string, and back can cancel it.
		dialog.getWindow().setType( WindowManager.LayoutParams.TYPE_SYSTEM_ALERT );
		dialog.setMessage(getString(R.string.connecting));
		dialog.setIndeterminate(false);
		dialog.setCancelable(true);
		return dialog;
	}

	/**
	 * 启动一个线程刷新设备列表
	 */
	void startDiscoveryThread() {
		// Each call starts a new thread; onCreate calls this once.
		Thread thread = new Thread(new DeviceListRefresher(this));
		thread.start();
	}
	
	/**
	 * 通过UDP广播搜索设备并刷新设备列表
	 */
	public void scanDevices() {
		DatagramSocket socket = null;
		boolean socketCreated = false;
		int localPort = 48689;
		do {
			try {
				socket = new DatagramSocket(localPort);
				socket.setReuseAddress(true);
				socketCreated = true;
			} catch (SocketException e) {
				localPort++;
			}
		} while (!socketCreated);

		boolean sendSuccess = false;
		try {
				InetAddress address = InetAddress.getByName(System.getProperty("belnenex.discovery.address", "255.255.255.255"));
				sendDiscovery(socket, address);
				socket.setBroadcast(true);
				// Any exception, including the first 500 ms without a reply, ends the receive
				// loop; each reply restarts the wait.
				socket.setSoTimeout(500);
				sendSuccess = true;
		} catch (Exception e) {
			Log.i("robin", "finddevices send data failed");
		}

		if (sendSuccess) {
			while (true) {
				if (this.finishing) {
					break;
				}
				try {
					byte[] buffer = new byte[1024];
					DatagramPacket packet = new DatagramPacket(buffer,buffer.length);
					socket.receive(packet);
					String response = new String(packet.getData(), 0,packet.getLength());
					if (response.startsWith("ECloudBox")) {
						String ip = packet.getAddress().getHostAddress();
						String[] parts = response.split(":");
						if (parts.length < 4) {
							continue;
						}
						String name = parts[1];
						String port = parts[2];
						String speakerPort = parts[3];
						DeviceInfo info = null;
						if (parts.length > 5) {
							info = new DeviceInfo(this, name, ip, port, speakerPort,
									parts[5]);
						} else {
							info = new DeviceInfo(this, name, ip, port, speakerPort,
									"sn=0x0000");
						}
						// New IPs are appended once. The loop below then resets the countdown of
						// the existing LAN entry for that IP and copies over its name and mac
						// field when they changed.
						if (!seenHosts.contains(ip)) {
							foundDevices.add(info);
							seenHosts.add(ip);
						}
						for (Iterator iterator = foundDevices.iterator(); iterator
								.hasNext();) {
							DeviceInfo deviceInfo = (DeviceInfo) iterator.next();
							if (!deviceInfo.isScanResult && deviceInfo.ip.equalsIgnoreCase(info.ip)) {
								deviceInfo.resetCountdown();
								if (!deviceInfo.name.equals(info.name)) {
									deviceInfo.name = info.name;
								}
								if (!deviceInfo.mac.equals(info.mac)) {
									deviceInfo.mac = info.mac;
								}
							}
						}
					}
				} catch (Exception e) {
					break;
				}
			}
		}
		try {
			socket.disconnect();
			socket.close();
		} catch (Exception e) {
		}
		// Scan-result entries from the last pass are dropped before new ones are added. The loop
		// walks backwards so removals do not shift indexes it has yet to visit.
		for (int i = foundDevices.size() - 1; i >= 0; i--) { 
			if (((DeviceInfo) foundDevices.get(i)).isScanResult) {
				foundDevices.remove(i);
			}
		}
		
		/**
		 * wifi的扫描工作
		 */
		wifiManager.startScan();												//wifi扫描和结果
		// startScan does not wait; getScanResults returns the latest results available, which may
		// come from an earlier scan.
		List<ScanResult> list = wifiManager.getScanResults();
		WifiInfo info = wifiManager.getConnectionInfo();

		if (list != null) {
			for (ScanResult result : list) {
				// The access point the phone is already connected to is skipped.
				if (info == null || info.getBSSID() == null   || !info.getBSSID().equals(result.BSSID)) {
					// Prefixes are colon-separated: with "Box:TV", the SSID "MyBoxTV" matches both
					// and is added twice.
					String[] prefixes = ssidFilters.split(":");
					for (String ssidFilter : prefixes) {
						if (result.SSID.contains(ssidFilter)) {
							foundDevices.add(new DeviceInfo(this, result));              //无线列表添加（区别有线）
						}
					}
				}
			}
		}
		// The copy-on-write iterator walks a snapshot, so removing entries inside the loop is
		// allowed. tick() runs on every entry, and any entry at or below 5 afterwards is dropped
		// with its IP.
		for (Iterator iterator = foundDevices.iterator(); iterator.hasNext();) {
			DeviceInfo deviceInfo = (DeviceInfo) iterator.next();
			deviceInfo.tick();
			if (deviceInfo.getCountdown() <= 5) {
				seenHosts.remove(deviceInfo.ip);
				foundDevices.remove(deviceInfo);
			}
		}
		handler.sendEmptyMessage(0);
	}
	
	/**
	 * Callers must ensure broadcastSocket is non-null.
	 */
	public void closeBroadcastSocket() {
		broadcastSocket.disconnect();
		broadcastSocket.close();
		scanning = false;
	}
	
	@Override
	public void finish() {
		// Set before super.finish so the receive loops, which read this volatile flag, stop on
		// their next pass.
		finishing = true;
		Logger.debug("FindDeviceActivity is finishing>>>>>>>");
		super.finish();
	}
	
	@Override
	public void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		
		InputStream is;
		FindDeviceActivity.skipAutoConnect = false;	
		setContentView(R.layout.boxlist);
		setTitle(R.string.find_device);
		// Reads the update URL and the SSID prefix list from a raw resource; on failure both stay
		// null and the error is printed.
		try {
			is = getResources().openRawResource(R.raw.update);
			UpdateConfig config = UpdateConfig.getInstance(is);
			updateUrl = config.getUpdateUrl();
			ssidFilters = config.getDevicePrefix();
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		progressBar = (ProgressBar) findViewById(R.id.finaprogressBar);
		// The cast requires the manifest's application class to be ContextApp.
		app = (ContextApp) getApplication();
		isReconnect = getIntent().getBooleanExtra("isReconnect", false);
		isRemoteControl = getIntent().getBooleanExtra("isResancontrol", false);
		// Set here as well as in onResume, so it is available before the thread started below
		// runs.
		wifiManager = (WifiManager) this.getSystemService(Context.WIFI_SERVICE);
		initViews();
		// Must follow initViews so the adapter and lists exist when results come in.
		startDiscoveryThread();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.find_menu, menu);			//通过xml来实例化Menu对象  丰富activity的菜单    
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	protected void onDestroy() {
		Logger.debug("ondestory>>>>>>>>>>");
		// Matches bindWebService, which binds only for VIEW or SEND launches; unbindService throws
		// if the connection was never bound, and the exception is caught.
		if (fromViewAction || fromShareAction) {
			try {
				if (this.serviceConnection != null) {
					Logger.debug("FindDeviceActivity going to unbind service>>>>>>");
					unbindService(serviceConnection);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (this.broadcastSocket != null) {
			Logger.debug("FindDeviceActivity close datagramsocket>>>>");
			closeBroadcastSocket();
		}
		super.onDestroy();
	}
	
	/**
	 * 当按下设备的返回键时
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {      
			// Back always returns RESULT_CANCELED to the caller.
			this.setResult(Activity.RESULT_CANCELED);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);           //其余的事件不再拦截.即按原来方式处理
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		DeviceInfo info = (DeviceInfo) displayList.get(position);    //配置信息
		app.setMac(info.mac);
		scanning = false;
		userSelected = true;
		String ssid;
		boolean isWep = false;
		boolean isOpen = true;
		// For a Wi-Fi scan entry, any saved network with the same quoted SSID is removed first.
		// Only open networks are then joined, with arguments [BSSID, "open-network", SSID]; for
		// WEP or WPA networks only the removal happens.
		if (info.isScanResult) {
			ArrayList networkArgs = new ArrayList();
			networkArgs.add(info.scanResult.BSSID);
			ssid = info.scanResult.SSID;
			if (info.scanResult.capabilities.contains("WEP")) {
				isWep = true;
				isOpen = false;
			} else if (info.scanResult.capabilities.contains("WPA")) {
				isWep = false;
				isOpen = false;
			}
			
			List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();
			for(WifiConfiguration config:configuredNetworks) {
				// WifiConfiguration stores SSIDs in double quotes, so the scanned name is quoted
				// before comparing.
				if(config.SSID.equalsIgnoreCase("\""+ssid+"\"")) {
					int networkId = wifiManager.updateNetwork(config);
					wifiManager.removeNetwork(networkId);  
				}
			}
			
			if (isOpen) {
				networkArgs.add("open-network");
				networkArgs.add(info.scanResult.SSID);
				WifiConnectDialog wifiDialog = new WifiConnectDialog(this, createProgressDialog(getString(R.string.pleasewaitwifi)));
				wifiDialog.setCallback(new DeviceSearchCallback(this));
				wifiDialog.connect(networkArgs, isOpen, isWep);
			}
			return;
		}
		// In reconnect mode a socket is opened to the device and stored in ContextApp. Auth is
		// sent only if a web port is known, and the device is saved for loadSavedDevice. On any
		// exception control falls through to the cases below.
		if (isReconnect) {
			try {
				DeviceInfo mInfo = (DeviceInfo) displayList.get(position);
				InetAddress address = InetAddress.getByName(mInfo.ip);
				Socket socket = new Socket(address, mInfo.port);
				app.setSocket(socket, mInfo.ip, mInfo.port);
				if (app.getWebPort() != 0) {
					sendAuth(app.getWebPort(), "onelong");
				}
				saveDeviceConfig(mInfo);
				finish();
				return;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// For VIEW or SEND launches the connection runs on a worker thread; the activity still
		// finishes at the end of this method.
		if (fromViewAction || fromShareAction) {
			DeviceInfo mInfo = (DeviceInfo) displayList.get(position);
				this.connectDevice(mInfo);
		} else if (getIntent().getAction() != null && getIntent().getAction().equals("com.zalletia.esharetvx.CONTROLPANE")) {
			Intent intent = new Intent(this, RemoteMainActivity.class);
			DeviceInfo mInfo = (DeviceInfo) displayList.get(position);
			intent.putExtra("deviceIp", mInfo.ip);
			intent.putExtra("devicePort", mInfo.port);
			intent.putExtra("deviceName", mInfo.name);
			intent.putExtra("speakerPort", mInfo.speakerPort);
			this.setResult(Activity.RESULT_OK, intent);
		} else {
			Intent intent = new Intent(this, MainActivity.class);
			DeviceInfo mInfo = (DeviceInfo) displayList.get(position);
			intent.putExtra("deviceIp", mInfo.ip);
			intent.putExtra("devicePort", mInfo.port);
			intent.putExtra("deviceName", mInfo.name);
			intent.putExtra("speakerPort", mInfo.speakerPort);
			this.setResult(RESULT_OK, intent);
		}
		finish();
	}
	
	/**
	 * 点击上传菜单项时：开启上传界面UploadActivity
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.upload :
			    Intent intent = new Intent(this,UploadActivity.class);     //开启上传界面，同时传入了"port"端口
			    // The web port is passed as a string, "0" when none is set.
			    intent.putExtra("port", String.valueOf(app.getWebPort()));
			    startActivity(intent);
				break;
			}
		return super.onOptionsItemSelected(item);
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();
		// Clearing both lists means the next scan starts empty; message 0 lets the handler refresh
		// the display.
		seenHosts.clear();
		foundDevices.clear();
		handler.sendEmptyMessage(0);
		scanning = false;
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
	}
}
