/*
 * The screen of the key-and-mouse remote. Buttons and the hardware volume keys become key codes
 * that RemoteController writes to the app's shared socket. The user keys keep their app choice in
 * default preferences. The connect button opens the device finder when there is no socket, and a
 * device picked there is offered in a confirm dialog. Lifts on the touch pad come back through
 * handleMotion, which marks them.
 */
package com.zalletia.belnenex.tvremote;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalletia.belnenex.ContextApp;
import com.zalletia.belnenex.FindDeviceActivity;
import com.zalletia.belnenex.R;

import java.io.IOException;
import java.net.Socket;

/**
 * Key and mouse remote: a touch pad, the device's keys and volume, and two user keys that start
 * an app of the device, picked from the device's app list (long press to pick again).
 */
public class NewRemoteMainActivity extends Activity implements View.OnClickListener, View.OnLongClickListener, MotionEventListener {
	/**
	 * A local count clamped to 0..MAX_VOLUME; it is not read back from the device.
	 */
	public static int volume;
	static final int MAX_VOLUME = 15;
	ContextApp app;
	RemoteController remoteController;
	AppsInfoCache appsInfo;
	AppListAdapter appListAdapter;
	View loadingView;
	boolean loadingApps;
	DeviceConnector deviceConnector;
	View connectButton;
	Dialog appDialog;
	/**
	 * Which user key the open app dialog picks for, set by showAppDialog before the list loads.
	 */
	boolean selectingUserKey0;
	/**
	 * The strings sent to start an app, read from preferences; empty means none is picked yet, so
	 * a click opens the chooser instead.
	 */
	String userKey0, userKey1;
	TextView key0Text, key1Text;
	SharedPreferences prefs;
	private ImageView touchBall;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newremotemain);
		app = (ContextApp) getApplication();
		remoteController = new RemoteController(app);
		remoteController.setLayout(0);
		// In layout 0 the pad sends moves, not positions, so each move is multiplied by 1.5: a 10
		// px drag on the pad sends 15.
		remoteController.setScale(1.5f, 1.5f);
		deviceConnector = new DeviceConnector(app);
		appsInfo = new AppsInfoCache();
		appsInfo.setListener(new AppsLoadedListener(this));
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		userKey0 = prefs.getString("user_key0", "");
		userKey1 = prefs.getString("user_key1", "");
		key0Text = (TextView) findViewById(R.id.user_key0);
		key1Text = (TextView) findViewById(R.id.user_key1);
		// Shows the generic user-key label until an app name has been saved for the slot.
		key0Text.setText(prefs.getString("APP_NAME0", getString(R.string.user_key)));
		key1Text.setText(prefs.getString("APP_NAME1", getString(R.string.user_key)));
		key0Text.setOnClickListener(this);
		key1Text.setOnClickListener(this);
		key0Text.setOnLongClickListener(this);
		key1Text.setOnLongClickListener(this);
		connectButton = findViewById(R.id.btn_connect);
		connectButton.setOnClickListener(this);
		// When already connected, the button shows the device's IP in place of its layout label.
		if (app.getSocket() != null) {
			((TextView) connectButton).setText(app.getDeviceIp());
		}
		findViewById(R.id.btn_home).setOnClickListener(this);
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_menu).setOnClickListener(this);
		findViewById(R.id.btn_vol_up).setOnClickListener(this);
		findViewById(R.id.btn_vol_down).setOnClickListener(this);
		touchBall = (ImageView) findViewById(R.id.touch_ball);
		new TouchHandler(findViewById(R.id.keymouse_pad), remoteController).setMotionListener(this);
	}

	/** Marks where a tap on the pad ended, then fades the mark out. */
	@Override
	public void handleMotion(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			// Subtracting half the ball's size centres it on the lift point rather than putting
			// its corner there.
			touchBall.setX(event.getX() - touchBall.getWidth() / 2f);
			touchBall.setY(event.getY() - touchBall.getHeight() / 2f);
			touchBall.setVisibility(View.VISIBLE);
			Animation fade = new AlphaAnimation(1, 0);
			fade.setDuration(500);
			fade.setAnimationListener(new HideAnimationListener(this, touchBall));
			touchBall.startAnimation(fade);
		}
	}

	private void changeVolume(int keyCode) {
		// Clamped after adding: at 15 another "up" keeps 15, yet the key is still sent, so the
		// device gets every press.
		volume = Math.max(0, Math.min(MAX_VOLUME, volume + (keyCode == KeyEvent.KEYCODE_VOLUME_UP ? 1 : -1)));
		remoteController.sendKey(keyCode);
	}

	private void startApp(String packageName) {
		Socket socket = app.getSocket();
		if (socket != null) {
			try {
				// Uses the same framing as RemoteController's messages: command line, body line,
				// blank line. Nothing is sent without a socket, and a write failure is only
				// printed.
				socket.getOutputStream().write(("STARTAPPEVNET\r\n" + packageName + "\r\n\r\n").getBytes());
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private void showAppDialog(boolean userKey0Slot) {
		selectingUserKey0 = userKey0Slot;
		appDialog = new Dialog(this);
		appDialog.setContentView(R.layout.app_dialog);
		appDialog.setTitle(R.string.choose_app);
		loadingView = appDialog.findViewById(R.id.app_loading);
		// Each dialog gets a new adapter over the one shared cache.
		appListAdapter = new AppListAdapter(appsInfo, this);
		GridView grid = (GridView) appDialog.findViewById(R.id.app_grid);
		grid.setAdapter(appListAdapter);
		grid.setOnItemClickListener(new UserKeySelectListener(this));
		appDialog.findViewById(R.id.app_dialog_close).setOnClickListener(new DismissClickListener(this));
		appDialog.show();
		// The loading flag and view are set before the load is requested.
		loadingApps = true;
		loadingView.setVisibility(View.VISIBLE);
		appsInfo.loadApps(this, true);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_connect) {
			// Request code 20 ties the finder's result to onActivityResult. When already
			// connected, the click only refreshes the label.
			if (app.getSocket() == null) {
				Intent intent = new Intent(this, FindDeviceActivity.class);
				intent.setAction("com.zalletia.esharetvx.CONTROLPANE");
				startActivityForResult(intent, 20);
			} else {
				((TextView) connectButton).setText(app.getDeviceIp());
			}
		} else if (id == R.id.btn_home) {
			remoteController.sendKey(KeyEvent.KEYCODE_HOME);
		} else if (id == R.id.btn_back) {
			remoteController.sendKey(KeyEvent.KEYCODE_BACK);
		} else if (id == R.id.btn_menu) {
			remoteController.sendKey(KeyEvent.KEYCODE_MENU);
		} else if (id == R.id.btn_vol_up) {
			changeVolume(KeyEvent.KEYCODE_VOLUME_UP);
		} else if (id == R.id.btn_vol_down) {
			changeVolume(KeyEvent.KEYCODE_VOLUME_DOWN);
		} else if (id == R.id.user_key0 || id == R.id.user_key1) {
			// Only the clicked slot's key is used; an empty one opens the chooser for that slot.
			String key = id == R.id.user_key0 ? userKey0 : userKey1;
			if (TextUtils.isEmpty(key)) {
				showAppDialog(id == R.id.user_key0);
			} else {
				startApp(key);
			}
		}
	}

	@Override
	public boolean onLongClick(View v) {
		// A long press always reopens the chooser, even over a saved pick. Returning true consumes
		// it, so no click follows.
		showAppDialog(v.getId() == R.id.user_key0);
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			// Returning true keeps the volume keys from super, so they drive this count and the
			// device's volume.
			changeVolume(keyCode);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/** A device picked in the finder is offered for connecting. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other request or a cancelled pick is ignored.
		if (requestCode == 20 && resultCode == RESULT_OK) {
			// Builds the same "ip:port" form DeviceConnector parses, with the same 2012 default.
			String address = data.getStringExtra("deviceIp") + ":" + data.getIntExtra("devicePort", 2012);
			new AlertDialog.Builder(this)
					.setTitle(R.string.tips)
					.setMessage(getString(R.string.connect_to) + " " + data.getStringExtra("deviceName") + " (" + address + ")?")
					.setPositiveButton(R.string.yes, new ConfirmClickListener(this, address))
					.setNegativeButton(R.string.cancel, new CancelClickListener(this))
					.show();
		}
	}
}
