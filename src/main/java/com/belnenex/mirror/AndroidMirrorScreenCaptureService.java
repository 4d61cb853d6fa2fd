/*
 * A foreground service that mirrors the screen to the connected device. onStartCommand goes
 * foreground and turns the user's capture grant into a MediaProjection kept in the shared
 * MediaProjectionHolder. It then calls startMirror, which opens a SocketSession and an
 * RtspController to the app's device address. Both report through ServiceStatusListener. The
 * mirroring flag, set from outside through setMirroring, keeps startMirror from opening a second
 * session.
 */
package com.belnenex.mirror;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ServiceInfo;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.widget.Toast;

import com.zalletia.belnenex.ContextApp;
import com.zalletia.belnenex.R;

/**
 * Mirrors the phone's screen to the connected TV while it runs in the foreground: the RTSP
 * session with the video stream, and the session link. The broadcasts
 * com.belnenex.mirror.startmirror and stopmirror start and stop it again.
 */
public class AndroidMirrorScreenCaptureService extends Service {
	static final String START = "com.belnenex.mirror.startmirror";
	static final String STOP = "com.belnenex.mirror.stopmirror";
	final Handler handler = new MirrorHandler(this);
	/**
	 * Reset to 0 each time a new session starts.
	 */
	int retryCount;
	SocketSession session;
	MediaProjectionHolder projectionHolder = MediaProjectionHolder.getInstance();
	ContextApp app;
	private RtspController rtsp;
	private boolean mirroring;
	private final BroadcastReceiver receiver = new MirrorCommandReceiver(this);

	@Override
	public void onCreate() {
		super.onCreate();
		app = (ContextApp) getApplication();
		IntentFilter filter = new IntentFilter(START);
		filter.addAction(STOP);
		// From API 33 a runtime receiver needs an export flag; RECEIVER_NOT_EXPORTED admits only
		// this app's broadcasts.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}

	private Notification notification(String text) {
		Notification.Builder builder = new Notification.Builder(this);
		if (Build.VERSION.SDK_INT >= 26) {
			NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			// Creating an existing channel again has no effect, so calling this for every
			// notification is harmless.
			manager.createNotificationChannel(new NotificationChannel("mirror", getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
			builder = new Notification.Builder(this, "mirror");
		}
		return builder.setSmallIcon(R.drawable.ic_launcher).setContentTitle(getString(R.string.app_name)).setContentText(text).build();
	}

	/** Takes the projection the user granted (extras resultCode and data), then starts mirroring. */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (Build.VERSION.SDK_INT >= 29) {
			// The service goes foreground before the projection is taken; on API 29 and up it
			// declares the media-projection service type.
			startForeground(1, notification(getString(R.string.mirror_screen)), ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION);
		} else {
			startForeground(1, notification(getString(R.string.mirror_screen)));
		}
		// A start without the grant extras keeps the projection the holder already has, so
		// startMirror can still proceed.
		if (intent != null && intent.hasExtra("data")) {
			MediaProjectionManager manager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
			MediaProjection projection = manager.getMediaProjection(intent.getIntExtra("resultCode", 0), (Intent) intent.getParcelableExtra("data"));
			projectionHolder.setProjection(projection);
			if (projection != null) {
				projection.registerCallback(new ProjectionCallback(this), handler);
			}
		}
		startMirror();
		// After being killed, the service is not restarted by the system.
		return START_NOT_STICKY;
	}

	void startMirror() {
		// Does nothing while a session runs, while no projection is active, or before a device
		// address is known.
		if (mirroring || !projectionHolder.isActive() || app.getDeviceIp() == null) {
			return;
		}
		retryCount = 0;
		session = new SocketSession(app.getDeviceIp());
		session.setListener(new ServiceStatusListener(this));
		// The session link starts before RTSP; each gets its own ServiceStatusListener instance.
		session.start();
		rtsp = new RtspController(this);
		rtsp.setListener(new ServiceStatusListener(this));
		rtsp.start(app.getDeviceIp());
	}

	void showMessage(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	void setMirroring(boolean mirroring) {
		this.mirroring = mirroring;
	}

	void onMirrorStarted() {
		NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Replaces the foreground notification (same id 1) with the success text naming the
		// device.
		manager.notify(1, notification(String.format(getString(R.string.mirror_to_success), app.getDeviceName())));
	}

	void reconnect() {
		// Reuses the existing controller; rtsp is null unless startMirror has run.
		rtsp.start(app.getDeviceIp());
	}

	void stopMirror() {
		if (rtsp != null) {
			rtsp.stop();
		}
		if (session != null) {
			session.stop();
		}
		setMirroring(false);
		// stopSelf leads to onDestroy, which stops rtsp and session again and also stops the
		// projection holder.
		stopSelf();
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(receiver);
		if (rtsp != null) {
			rtsp.stop();
		}
		if (session != null) {
			session.stop();
		}
		projectionHolder.stop();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
