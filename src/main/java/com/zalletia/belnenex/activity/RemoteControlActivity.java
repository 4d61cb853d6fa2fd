package com.zalletia.belnenex.activity;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.zalletia.belnenex.R;

import manager.ImageProcessor;
import manager.MouseService;
import manager.ServiceLocator;

/**
 * The other version's remote control: the box's keys, a touch pad, the volume, and the air mouse
 * and keyboard screens, which reach the box through this screen while it is open.
 */
public class RemoteControlActivity extends BaseActivity {
	/** The box's volume as this screen and the air mouse show it. */
	public static int volumeProgress;
	private static RemoteControlActivity instance;
	private MouseService mouseService;
	private ImageProcessor imageProcessor;
	private SeekBar volumeBar;

	public static RemoteControlActivity getInstance() {
		return instance;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_remote_control;
	}

	@Override
	protected void initView() {
		instance = this;
		volumeBar = (SeekBar) findViewById(R.id.rc_volume);
		volumeBar.setProgress(volumeProgress);
	}

	@Override
	protected void initData() {
		mouseService = ServiceLocator.getComponent(this).getMouseService();
		imageProcessor = ServiceLocator.getComponent(this).getImageProcessor();
	}

	@Override
	protected void initListener() {
		findViewById(R.id.rc_home).setOnClickListener(this);
		findViewById(R.id.rc_back).setOnClickListener(this);
		findViewById(R.id.rc_menu).setOnClickListener(this);
		findViewById(R.id.rc_air_mouse).setOnClickListener(this);
		findViewById(R.id.rc_keyboard).setOnClickListener(this);
		findViewById(R.id.rc_touch_pad).setOnTouchListener(new RemoteTouchListener(this));
		volumeBar.setOnSeekBarChangeListener(new RemoteVolumeListener(this));
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.rc_home) {
			sendKeyEvent(KeyEvent.KEYCODE_HOME);
		} else if (id == R.id.rc_back) {
			sendKeyEvent(KeyEvent.KEYCODE_BACK);
		} else if (id == R.id.rc_menu) {
			sendKeyEvent(KeyEvent.KEYCODE_MENU);
		} else if (id == R.id.rc_air_mouse) {
			openActivity(AirMouseActivity.class);
		} else if (id == R.id.rc_keyboard) {
			openActivity(KeyboardActivity.class);
		}
	}

	@Override
	protected void onDestroy() {
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	public void sendKeyEvent(int keyCode) {
		mouseService.sendKey(keyCode);
	}

	/** A key of another screen, such as Delete on an empty keyboard field. */
	public void handleKeyCode(int keyCode) {
		sendKeyEvent(keyCode);
	}

	public void openActivity(Class<?> screen) {
		startActivity(new Intent(this, screen));
	}

	/** Shows the volume that another screen set on the box. */
	public void syncVolume(int volume) {
		volumeProgress = volume;
		volumeBar.setProgress(volume);
	}

	/** Sets the box's volume from this screen's bar. */
	void setVolume(int volume) {
		volumeProgress = volume;
		imageProcessor.setVolume(volume);
	}

	/** A touch on a pad of the given size, moved to the box's screen. */
	public void handleTouchEvent(MotionEvent event, int width, int height) {
		mouseService.handleTouch(event, width, height);
	}
}
