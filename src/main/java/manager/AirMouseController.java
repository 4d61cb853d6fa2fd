package manager;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.MotionEvent;
import android.view.View;

import com.zalletia.belnenex.ContextApp;
import com.zalletia.belnenex.tvremote.RemoteController;

/**
 * Moves the box's pointer, on its 1280x720 screen, as the phone turns (gyroscope): a turn of one
 * radian moves it 1000 pixels times the sensitivity. A touch on the pad presses (0) and releases
 * (1) the pointer.
 */
public class AirMouseController extends RemoteController implements View.OnTouchListener, SensorEventListener {
	private static final int WIDTH = 1280, HEIGHT = 720;
	private final SensorManager sensorManager;
	private float sensitivity = 0.85f;
	private float x = WIDTH / 2f, y = HEIGHT / 2f;
	private int touchState = -1;
	private long lastTimestamp;

	AirMouseController(ContextApp app) {
		super(app);
		sensorManager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
	}

	public void start() {
		startAirMouse(0);
		lastTimestamp = 0;
		Sensor gyroscope = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
		if (gyroscope != null) {
			sensorManager.registerListener(this, gyroscope, SensorManager.SENSOR_DELAY_GAME);
		}
	}

	public void stop() {
		sensorManager.unregisterListener(this);
		stopAirMouse(0);
	}

	/** Puts the pointer back in the middle of the box's screen. */
	public void calibrate() {
		x = WIDTH / 2f;
		y = HEIGHT / 2f;
		sendCursor(x, y, touchState);
	}

	public float getSensitivity() {
		return sensitivity;
	}

	public void setSensitivity(float sensitivity) {
		this.sensitivity = sensitivity;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float seconds = lastTimestamp == 0 ? 0 : (event.timestamp - lastTimestamp) / 1e9f;
		lastTimestamp = event.timestamp;
		// turning about the phone's z axis moves the pointer sideways, about its x axis up and down
		x = Math.max(0, Math.min(WIDTH, x - event.values[2] * seconds * sensitivity * 1000));
		y = Math.max(0, Math.min(HEIGHT, y - event.values[0] * seconds * sensitivity * 1000));
		sendCursor(x, y, touchState);
		if (touchState == 1) {
			touchState = -1;
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN || event.getActionMasked() == MotionEvent.ACTION_UP) {
			touchState = event.getActionMasked() == MotionEvent.ACTION_DOWN ? 0 : 1;
			sendCursor(x, y, touchState);
		}
		return true;
	}
}
