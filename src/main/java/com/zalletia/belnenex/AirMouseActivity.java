/*
 * Turns the phone into a pointer for a remote device: gyroscope or accelerometer readings become
 * cursor or acceleration messages sent through a RemoteController, and touches on the pad and
 * buttons become presses, key codes or a re-centre. The gyroscope path adds rotation to
 * cursorX/cursorY, clamped to screenWidth by screenHeight, while the accelerometer path keeps a
 * ten-slot sample ring and sends trimmed averages. touchState carries the current press state from
 * onTouch into the sensor callback. When launched with ACTION_MAIN, onCreate first asks
 * FindDeviceActivity for a device, and onActivityResult connects a socket to it and rebuilds the
 * controller. Sensors and the air-mouse session start in onResume and stop in onPause, and finish
 * stops the session and the UDP key listener.
 */
package com.zalletia.belnenex;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zalletia.belnenex.activity.KeyboardActivity;
import com.zalletia.belnenex.tvremote.NewRemoteMainActivity;
import com.zalletia.belnenex.tvremote.RemoteController;
import com.belnenex.sensormonitor.UdpResponder;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.regex.Pattern;

public class AirMouseActivity extends Activity implements SensorEventListener, View.OnTouchListener {
	ContextApp app;

	/**
	 * Sent with each gyroscope cursor message; onTouch sets it back to -1 after a gyroscope press
	 * or release has been sent.
	 */
	private volatile int touchState = -1; // MotionEvent.ACTION_DOWN = 0，MotionEvent.ACTION_UP = 1，MotionEvent.ACTION_MOVE = 2
	
	private ImageView touchPad;
	private ImageButton calibrateButton;
	private ImageButton homeButton;
	private ImageButton backButton;
	private ImageButton keyboardButton;
	private SeekBar factorSeekBar;
	TextView tipText;

	/**
	 * -1 marks that no accelerometer baseline exists yet, so the first accelerometer event only
	 * stores x and y.
	 */
	private float lastX = -1.0f;
	private float lastY = -1.0f;
	private float lastZ = -1.0f;
	
	private Vibrator vibrator;

	/**
	 * Static, so every instance shares it; it is the per-axis accelerometer threshold, and times
	 * 100 it is both the gyroscope divisor and the minimum milliseconds between cursor sends.
	 */
	static float sensitivity = 0.12f;
	/**
	 * Index of the last written slot in the three rings; it advances before each write, so the
	 * first sample lands in slot 1.
	 */
	private int sampleIndex = 0;
	private float[] xSamples = new float[10];
	private float[] ySamples = new float[10];
	private float[] zSamples = new float[10];
	private long lastSendTime = -1;
	RemoteController remote = null;
	/**
	 * Clamp bounds and centre reference for the gyroscope cursor; 1280 by 720 until changed.
	 */
	float screenWidth = 1280f;
	float screenHeight = 720f;
	
	private UdpResponder keyListenerSocket;
	private Sensor accelSensor;
	private Sensor gyroSensor;
	private SensorManager sensorManager;

	/**
	 * Set by the first gyroscope event; from then on accelerometer events are ignored, and only
	 * initSensors clears it.
	 */
	boolean gyroActive = false;

	private float lastDeltaX = 0f;
	private float lastDeltaY = 0f;
	private float cursorX = 0f;
	private float cursorY = 0f;

	Handler handler = new Handler();

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_GYROSCOPE) {
			// Rotation rate is scaled by 30 and truncated: a z rate of 0.5 gives 15, so dx is -15.
			float dx = -((int) (event.values[2] * 30));
			float dy = -((int) (event.values[0] * 30));
			gyroActive = true;

			// A reading equal to the previous one adds nothing, so a steady rotation rate moves
			// the cursor only on the sample where it changes.
			if (dx != lastDeltaX || dy != lastDeltaY) {
				// Keeps the divisions below from dividing by zero or flipping direction.
				if(sensitivity <= 0)
					sensitivity = 0.01f;
				lastDeltaX = dx;
				lastDeltaY = dy;
				// With sensitivity 0.06 the divisor is 6, so dx of -15 moves the cursor 2.5 units
				// left.
				cursorX = cursorX + lastDeltaX / (sensitivity*100);
				cursorY = cursorY + lastDeltaY / (sensitivity*100);
				if (cursorX > screenWidth) {
					cursorX = screenWidth;
				} else if (cursorX < 0) {
					cursorX = 0;
				}
				if (cursorY > screenHeight) {
					cursorY = screenHeight;
				} else if (cursorY < 0) {
					cursorY = 0;
				}
			}
			// Throttles sends: at sensitivity 0.06 a cursor message goes out at most once every 6
			// ms, whether or not the cursor moved.
			if (System.currentTimeMillis() - lastSendTime > sensitivity*100) {
				lastSendTime = System.currentTimeMillis();
				remote.sendCursor(cursorX, cursorY, touchState);
			}
		} else if (!gyroActive) {
			float[] vals = event.values;

			// Wraps the ring from slot 9 back to 0, so the arrays always hold the last ten
			// readings.
			if (sampleIndex == 9)
				sampleIndex = 0;
			else
				sampleIndex++;

			xSamples[sampleIndex] = -vals[0];
			ySamples[sampleIndex] = -vals[1];
			zSamples[sampleIndex] = -vals[2];

			float x = -vals[0];
			float y = -vals[1];
			boolean shouldSend = false;
			
			if (lastX != -1f && lastY != -1f) {
				float dx = 0;
				float dy = 0;

				// Only an axis whose change exceeds the threshold updates its baseline, so slow
				// drift on the other axis keeps accumulating until it crosses.
				if (Math.abs(x - lastX) > sensitivity) {
					dx = x - lastX;
					lastX = x;
					shouldSend = true;
				}
				if (Math.abs(y - lastY) > sensitivity) {
					dy = y - lastY;
					lastY = y;
					shouldSend = true;
				}

				if (shouldSend) {
					long t = System.currentTimeMillis();
					// Allows at most one send per millisecond; the sent values are trimmed
					// averages of the x and y rings.
					if (t - lastSendTime > 0) {
						lastSendTime = t;
						if(remote != null)
							remote.sendAcceleration(trimmedAverage(xSamples), trimmedAverage(ySamples),touchState);
					}
				}
			} else {
				lastX = x;
				lastY = y;
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
	
	// mean of the samples without the two lowest and the two highest values
	private float trimmedAverage(float[] samples) {
		// Sorts a copy so the ring order stays intact; with ten slots, indices 2 to 7 are summed
		// and divided by 6, and slots never written count as 0.
		float[] clone = samples.clone();

		Arrays.sort(clone);

		float tot = 0f;

		for (int i = 2; i < samples.length - 2; i++)
			tot += clone[i];

		return tot / (samples.length - 4);
	}
	
	final void saveDelta(float value) {
		// Stored in this activity's private preferences; loadDelta reads the same key.
		SharedPreferences.Editor editor = getPreferences(MODE_PRIVATE).edit();

		editor.putFloat("DELTA_ACCELEROMETER", value);
		editor.commit();
	}

	private float loadDelta() {
		SharedPreferences preferences = getPreferences(MODE_PRIVATE);

		// With nothing saved, sensitivity starts at 0.06.
		return preferences.getFloat("DELTA_ACCELEROMETER", 0.06f);
	}

	private void initSensors() {
		// Either sensor may be null on a device without it; onResume registers only those that
		// exist.
		gyroSensor = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
		accelSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		gyroActive = false;
	}

	final void centerCursor() {
		// With the default size this is 640, 360.
		cursorX = screenWidth / 2;
		cursorY = screenHeight / 2;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int action = event.getAction();
		
		switch (v.getId()) {
		case R.id.full_touchPad_mouse:
			// The gyroscope branch sends press 0 on down and 1 on up, resets touchState, and
			// returns before the assignment further down.
			if (gyroActive) {
				touchState = event.getAction();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					remote.sendCursor(cursorX, cursorY, 1);
					touchState = -1;
					vibrator.vibrate(100);
				} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
					remote.sendCursor(cursorX, cursorY, 0);
					touchState = -1;
				} else
					touchState = MotionEvent.ACTION_MOVE;
				return true;
			} else {
				// The accelerometer branch falls through to the assignment below, which leaves
				// touchState holding the raw action code.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					remote.sendAcceleration(trimmedAverage(xSamples), trimmedAverage(ySamples), 1);
					touchState = -1;
					vibrator.vibrate(100);
				} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
					remote.sendAcceleration(trimmedAverage(xSamples), trimmedAverage(ySamples), 0);
				} else
					touchState = MotionEvent.ACTION_MOVE;
			}
			touchState = action;
			return true;
		case R.id.keyboard:
			// Each button acts only on ACTION_UP and returns false.
			if (event.getAction() == MotionEvent.ACTION_UP) {
				startActivity(new Intent(this, KeyboardActivity.class));
			}
			break;
		case R.id.home:
			if (event.getAction() == MotionEvent.ACTION_UP) {
				remote.sendKey(KeyEvent.KEYCODE_HOME);
				vibrator.vibrate(100);
			}
			break;
		case R.id.back:
			if (event.getAction() == MotionEvent.ACTION_UP) {
				remote.sendKey(KeyEvent.KEYCODE_BACK);
				vibrator.vibrate(100);
			}
			break;
		case R.id.calibrate:
			if (event.getAction() == MotionEvent.ACTION_UP) {
				centerCursor();
				vibrator.vibrate(100);
			}
			break;
		default:
			return false;
		}
		return false;
	}
	
	void startKeyListener() {
		// Listens for UDP packets on port 12305 and hands them to a KeyEventListener built with
		// this activity.
		keyListenerSocket = new UdpResponder(12305, "keyBoardListenerSocket");
		keyListenerSocket.setListener(new KeyEventListener(this));
		keyListenerSocket.startResponder();
	}


	protected void startActivityNoStack(Class<?> c) {
		Intent intent = new Intent(this, c);
		// CLEAR_TOP removes any activities above an existing instance of the target.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}
	
	public boolean isNumeric(String str) {
		// The pattern allows zero digits, so an empty string counts as numeric, while signs and
		// decimal points do not.
		Pattern pattern = Pattern.compile("[0-9]*");
		return pattern.matcher(str).matches();
	}

	@Override
	protected void onResume() {
		// Uses the fastest rate; remote is already set by onCreate, which runs before the first
		// onResume.
		if (accelSensor != null) {
			sensorManager.registerListener(this, accelSensor, SensorManager.SENSOR_DELAY_FASTEST);
		}
		if (gyroSensor != null) {
			sensorManager.registerListener(this, gyroSensor, SensorManager.SENSOR_DELAY_FASTEST);
		}
		remote.startAirMouse(0);
		super.onResume();
	}

	@Override
	protected void onPause() {
		// Removes this listener from every sensor it was registered with.
		sensorManager.unregisterListener(this);
		remote.stopAirMouse(0);
		super.onPause();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.airmouse);

		// Keeps the display on while the pointer is in use.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		app = (ContextApp)getApplication();
		// Built at once so onResume has a controller, then rebuilt in onActivityResult once a
		// device is connected.
		remote = new RemoteController(app);
		
		// On an ACTION_MAIN launch a device must be picked first; the result returns as request
		// code 20.
		if(this.getIntent().getAction()!=null && this.getIntent().getAction().equals(Intent.ACTION_MAIN)){
        	final String action = "com.zalletia.esharetvx." + "CONTROLPANE";
			Intent i = new Intent(action);
			i.setClass(this, FindDeviceActivity.class);
			startActivityForResult(i, 20);
        }
		
		vibrator = (Vibrator)getSystemService(Service.VIBRATOR_SERVICE);
		
		sensorManager = (SensorManager) getSystemService(Service.SENSOR_SERVICE);
		initSensors();

		this.touchPad = (ImageView) findViewById(R.id.full_touchPad_mouse);
		touchPad.setOnTouchListener(this);
		this.calibrateButton = (ImageButton) findViewById(R.id.calibrate);
		calibrateButton.setOnTouchListener(this);
		this.homeButton = (ImageButton) findViewById(R.id.home);
		homeButton.setOnTouchListener(this);
		this.backButton = (ImageButton) findViewById(R.id.back);
		backButton.setOnTouchListener(this);
		this.keyboardButton = (ImageButton) findViewById(R.id.keyboard);
		keyboardButton.setOnTouchListener(this);
		tipText = (TextView)findViewById(R.id.tiptext);

		// The tip shows twice the sensitivity, so 0.06 reads as 0.12, and the seek bar starts at
		// 6.
		sensitivity = loadDelta();
		tipText.setText(String.format("%s%.2f", getString(R.string.tip_airmouse_factor_msg_fromat),sensitivity*2));
		factorSeekBar = (SeekBar)findViewById(R.id.seekfactor);
		factorSeekBar.setProgress((int)(sensitivity * 100));
		factorSeekBar.setThumb(null);
		factorSeekBar.setOnSeekBarChangeListener(new AirMouseSeekListener(this));

		SeekBar vol = (SeekBar)findViewById(R.id.vol_progresss);
		vol.setThumb(null);
		vol.setProgress(NewRemoteMainActivity.volume);
		vol.setOnSeekBarChangeListener(new VolumeSeekListener(this));

		new ScreenSizeThread(this).start();
		startKeyListener();

		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 20 && resultCode == RESULT_OK) {
			// Port falls back to 2012 if the chooser sent none.
			int onlineport = data.getIntExtra("devicePort", 2012);
			String onlineIP = data.getStringExtra("deviceIp");
			Socket socket = app.getSocket();
			if (socket != null) {
				// Each close has its own try, so a failure on one stream still lets the others
				// close.
				try {

					socket.getOutputStream().close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					socket.getInputStream().close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					socket.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// With an empty or missing IP, no new connection is attempted.
			if (!TextUtils.isEmpty(onlineIP)) {
				try {
					socket = new Socket();
					SocketAddress remoteAddr = new InetSocketAddress(
							InetAddress.getByName(onlineIP), onlineport);
					// Connecting waits up to 3000 ms, and later reads time out after 6500 ms.
					socket.connect(remoteAddr, 3000);
					socket.setSoTimeout(6500);
					app.setSocket(socket, onlineIP, onlineport);
					remote = new RemoteController(app);
					remote.startAirMouse(0);
				} catch (UnknownHostException e1) {
					e1.printStackTrace();
				} catch (SocketTimeoutException e1) {
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			} 
		} else if (requestCode == 20 && resultCode == RESULT_CANCELED) {
			this.finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void finish() {
		// The session is stopped before and after a 100 ms pause with the key listener already
		// stopped.
		remote.stopAirMouse(0);
		if(keyListenerSocket != null)
			keyListenerSocket.stopResponder();
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		remote.stopAirMouse(0);
		// Only an ACTION_MAIN launch clears the app's shared socket and file, after a further 500
		// ms wait.
		if(this.getIntent().getAction()!=null && this.getIntent().getAction().equals(Intent.ACTION_MAIN)){
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			app.setSocket(null, null, 0);
			app.setFile((File) null);
		}
		super.finish();
	}
	
	/**
	 * Routes a close click through finish, so its teardown runs.
	 */
	public void onClickClose(View v){
		this.finish();
	}
}
