/*
 * Screen with three switches that turn the accelerometer, gyroscope and orientation sensors on and
 * off. Each change goes out as a UDP command to the device address the application supplies, and
 * readings stream while a sensor is on. onCreate sets up the sensors, a 15-slot event queue and a
 * responder on port 12305 that logs incoming packets. onResume starts a sender thread that empties
 * the queue and onPause interrupts it. Sensor callbacks fill the queue and drop the oldest reading
 * when it is full.
 */
package com.belnenex.sensormonitor;

import android.app.Activity;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;

import com.zalletia.belnenex.ContextApp;
import com.zalletia.belnenex.R;
import com.zalletia.belnenex.tvremote.widget.SwitchButton;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public class sensorMonitorActivity extends Activity implements SensorEventListener, CompoundButton.OnCheckedChangeListener {
	private final Object lock = new Object();
	private SensorManager sensorManager;
	private Sensor accelerometerSensor;
	private Sensor gyroSensor;
	private Sensor orientationSensor;
	/**
	 * Holds at most 15 readings; filled on sensor callbacks and emptied by the sender thread.
	 */
	BlockingQueue eventQueue;
	/**
	 * SensorSender checks this thread's interrupt flag to decide whether to go on; each onResume
	 * replaces it.
	 */
	Thread senderThread = null;
	private UdpResponder serv;
	
	/**
	 * Remote address for commands and samples, taken from the application in onCreate.
	 */
	String remoteIp = "";
	
	
	/**
	 * Each call makes a new thread; the previous one is stopped only by stopSender's interrupt.
	 */
	void startSender() {
		senderThread = new Thread(new SensorSender(this));
		senderThread.start();

	}
	
	/**
	 * Command ids: accelerometer 258 on / 259 off, gyroscope 260 / 261, orientation 262 / 263.
	 * Other sensor types send nothing.
	 */
	void sendCommand(int sensorType, boolean on) {
		SensorReading sr = null;
		switch (sensorType) {
		case Sensor.TYPE_ACCELEROMETER:
			if (on) {
				sr = new SensorReading(258);
			} else {
				sr = new SensorReading(259);
			} 
			break;
		case Sensor.TYPE_GYROSCOPE:
			if (on) {
				sr = new SensorReading(260);
			} else {
				sr = new SensorReading(261);
			} 
			break;
		case Sensor.TYPE_ORIENTATION:
			sr = new SensorReading(on ? 262 : 263);
			break;
		}
		
		// Commands go out directly from the calling thread, not through the queue, so they do not
		// wait behind queued samples.
		if (sr != null) {
			Log.e("sensormonitor", "sendrequest");
			sr.setAddress(this.remoteIp);
			sr.setPort(12305);
			sr.send();
		}
	}
	
	/**
	 * The sender ends when its blocked take throws on this interrupt.
	 */
	void stopSender() {

		if (senderThread != null) {

			senderThread.interrupt();

		}

	}
	
	@Override
	protected void onResume() {
		startSender();
		super.onResume();
	}
	
	@Override
	public void finish() {
		super.finish();
	}
	
	@Override
	protected void onPause() {
		stopSender();
		super.onPause();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sensor_layout);
		ContextApp context = (ContextApp)getApplication(); 
		remoteIp = context.getDeviceIp();
		Log.e("sensormonitor", "ip is "+remoteIp);
		eventQueue = new ArrayBlockingQueue<SensorReading>(15);  
		sensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);
		accelerometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		gyroSensor = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
		orientationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
		final SwitchButton btnZhongli = (SwitchButton) findViewById(R.id.zhongli);
		final SwitchButton btnTuoluoyi = (SwitchButton) findViewById(R.id.tuoluoyi);
		final SwitchButton btnOrientation = (SwitchButton) findViewById(R.id.fangxiang);
		btnZhongli.setOnCheckedChangeListener(this);
		btnTuoluoyi.setOnCheckedChangeListener(this);
		btnOrientation.setOnCheckedChangeListener(this);

		// Listens on 12305, the same port that commands and samples are sent to.
		serv = new UdpResponder(12305, "MouseControlSocket");
		serv.setListener(new PacketLogger(this));
	
		serv.startResponder();
	}

	public void onClickClose(View v) {
		finish();
	}

	@Override
	protected void onDestroy() {
		// Removes this listener from every sensor before closing the responder.
		sensorManager.unregisterListener(this);
		serv.stopResponder();
		super.onDestroy();
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		
		// The events of each sensor that is switched on are queued, and go out as samples (257)
		// that carry their sensor type. The sample is read off the event here, since the
		// framework reuses the event object for the next reading.
		SensorReading sr = new SensorReading(257);
		sr.setFromEvent(event);
		// drop the oldest event when the queue is full
		if (eventQueue.size() >= 15) {
			eventQueue.poll();
		}			
		eventQueue.offer(sr);
		
		
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {	
		switch (buttonView.getId()) {
		case R.id.zhongli:
			// A missing sensor makes its switch do nothing, not even send a command.
			if (accelerometerSensor != null) {

				if (isChecked) {
					// The accelerometer reports at the game rate, the gyroscope and orientation at
					// the fastest rate. Each switch registers or unregisters only its own sensor,
					// then sends its on or off command.
					sensorManager.registerListener(this, accelerometerSensor,
							SensorManager.SENSOR_DELAY_GAME);
					sendCommand(Sensor.TYPE_ACCELEROMETER, true);
				} else {
					sensorManager.unregisterListener(this, accelerometerSensor);
					sendCommand(Sensor.TYPE_ACCELEROMETER, false);
					
				}

			}

			break;
		case R.id.tuoluoyi:

			if (gyroSensor != null) {

				if (isChecked) {

					sensorManager.registerListener(this, gyroSensor,
							SensorManager.SENSOR_DELAY_FASTEST);

				} else {
					sensorManager.unregisterListener(this, gyroSensor);
				}
				sendCommand(Sensor.TYPE_GYROSCOPE, isChecked);

			}

			break;

		case R.id.fangxiang:
			if (orientationSensor != null) {

				if (isChecked) {

					sensorManager.registerListener(this, orientationSensor,
							SensorManager.SENSOR_DELAY_FASTEST);

				} else {
					sensorManager.unregisterListener(this, orientationSensor);
				}
				sendCommand(Sensor.TYPE_ORIENTATION, isChecked);

			}

			break;

		default:
			break;
		}
	}

}
