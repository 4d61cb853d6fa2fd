/*
 * Tests the air mouse, the sensor monitor and the TV remote screen, which turn device sensor
 * readings into frames for a TvBox and react to the status messages the box sends back. Gyroscope,
 * accelerometer and orientation sensors are registered on the shadow SensorManager before each
 * test, so the activities find them when they register listeners. Readings are pushed through the
 * shadow's sendSensorEventToListeners or straight into onSensorChanged. Checks go through the
 * box's received and sensorMessages lists, its sendStatus replies, the shadow log and started
 * intents.
 */
package com.zalletia.belnenex;

import static com.zalletia.belnenex.Wait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.view.MotionEvent;
import android.widget.CompoundButton;
import android.widget.SeekBar;

import com.belnenex.sensormonitor.sensorMonitorActivity;
import com.zalletia.belnenex.activity.KeyboardActivity;
import com.zalletia.belnenex.tvremote.RemoteMainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;

import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import tvbox.TvBox;

/** The air mouse and the sensor monitor against the stand-in box, both ways on the sensor link. */
@RunWith(RobolectricTestRunner.class)
public class MotionRemoteTest {
	private final ContextApp app = (ContextApp) RuntimeEnvironment.getApplication();
	/**
	 * All tests share one SensorManager taken from the application, so each sensor added in
	 * startBox is visible to every activity built in that test.
	 */
	private final SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
	private final Sensor gyroscope = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE);
	private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
	private TvBox box;

	@Before
	public void startBox() throws Exception {
		box = new TvBox("Living room", 0);
		// Sensors are added in @Before, ahead of any activity creation, so activities that look up
		// these sensor types find them.
		shadowOf(sensors).addSensor(gyroscope);
		shadowOf(sensors).addSensor(accelerometer);
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
	}

	@After
	public void stopBox() {
		box.stop();
	}

	/**
	 * Sends one gyroscope reading with x and z as given and y at 0.
	 */
	private void turn(float x, float z) throws Exception {
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(gyroscope, new float[] {x, 0, z}).build());
		// Consecutive turns arrive at least 30 ms apart rather than in one burst.
		Thread.sleep(30);
	}

	@Test
	public void airMousePicksTheBoxMovesItsPointerBySensitivitySetsVolumeAndOpensTheKeyboardWhenAsked() throws Exception {
		AirMouseActivity airMouse = Robolectric.buildActivity(AirMouseActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		// Starting without a chosen box, the air mouse first asks FindDeviceActivity for one with
		// request code 20.
		ShadowActivity.IntentForResult pick = shadowOf(airMouse).getNextStartedActivityForResult();
		assertEquals(20, pick.requestCode);
		// The picker is built from the very intent the air mouse sent; its result is then handed
		// back as if Android returned it.
		Activity finder = Robolectric.buildActivity(FindDeviceActivity.class, pick.intent).setup().get();
		waitFor(finder::isFinishing);
		shadowOf(airMouse).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(finder).getResultIntent());
		// Once it has the picked box, the air mouse sends start 0 before any movement.
		assertNotNull(box.await("AirMouse\r\nstart 0", 5000));

		((SeekBar) airMouse.findViewById(R.id.seekfactor)).setProgress(10);
		// Sensitivity is set to 10 first, then an ACTION_UP on the calibrate view is delivered
		// straight to onTouch.
		airMouse.onTouch(airMouse.findViewById(R.id.calibrate), MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		// Clearing the frames leaves only the cursor moves from the two turns below for cursors to
		// find.
		box.received.clear();
		// a turn to the left, then down, each 30 steps of the gyroscope over the sensitivity's 10
		turn(0, -1);
		turn(-1, 0);
		// The second cursor frame differs from the first only by 3 in y, which is the 30 steps
		// divided by the sensitivity of 10.
		waitFor(() -> cursors().size() == 2);
		assertEquals("cursor 643.0 360.0 -1", cursors().get(0));
		assertEquals("cursor 643.0 363.0 -1", cursors().get(1));

		// The volume bar only sends on onStopTrackingTouch, so the listener is called by hand
		// after setting progress.
		SeekBar volume = (SeekBar) airMouse.findViewById(R.id.vol_progresss);
		volume.setProgress(7);
		shadowOf(volume).getOnSeekBarChangeListener().onStopTrackingTouch(volume);
		assertNotNull(box.await("MediaControl\r\nsetVolume 7", 5000));

		// the box's screen rotation, a 4-byte int, leaves the link listening
		box.sendStatus(0x701, new byte[] {0, 0, 0, 90});
		// The test expects the status 0x600 with 20 zero bytes to make the air mouse start
		// KeyboardActivity.
		box.sendStatus(0x600, new byte[20]);
		waitFor(() -> {
			// Peeking leaves the intent queued, and the check is false while no activity has been
			// started.
			Intent next = shadowOf(airMouse).peekNextStartedActivity();
			return next != null && KeyboardActivity.class.getName().equals(next.getComponent().getClassName());
		});
	}

	/**
	 * Keeps only the air-mouse cursor frames, in arrival order, without their AirMouse and CRLF
	 * prefix.
	 */
	private List<String> cursors() {
		List<String> moves = new ArrayList<>();
		for (String frame : box.received) {
			if (frame.startsWith("AirMouse\r\ncursor")) {
				moves.add(frame.substring("AirMouse\r\n".length()));
			}
		}
		return moves;
	}

	@Test
	public void sensorMonitorSwitchesEachSensorWithItsOwnCommandSendsItsSamplesAndLogsTheBox() throws Exception {
		// The app's connection here goes to TvBox.SENSOR_ADDRESS, the address the box's sensor
		// link is reached on.
		app.setConnection(new Socket(TvBox.SENSOR_ADDRESS, box.getPort()), TvBox.SENSOR_ADDRESS, box.getPort());
		// Only created and started, so the monitor's sender thread, which begins at resume, has
		// not run while readings are taken.
		ActivityController<sensorMonitorActivity> opened = Robolectric.buildActivity(sensorMonitorActivity.class).create().start();
		sensorMonitorActivity monitor = opened.get();
		int[] switches = {R.id.zhongli, R.id.tuoluoyi, R.id.fangxiang};
		// Turning on each of the three switches sends one command per sensor, the first three
		// entries of the expected list.
		for (int id : switches) {
			((CompoundButton) monitor.findViewById(id)).setChecked(true);
		}
		// each sample keeps the values it was read with, though the framework reuses the event
		SensorEvent reused = SensorEventBuilder.newBuilder(accelerometer, new float[] {1, 2, 3}).build();
		shadowOf(sensors).sendSensorEventToListeners(reused);
		reused.values[0] = 7;
		shadowOf(sensors).sendSensorEventToListeners(reused);
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(gyroscope, new float[] {4, 5, 6}).build());
		// the samples go out on the monitor's sender thread, from its resume on
		opened.resume();
		// Six messages are three switch-on commands and the three samples sent before resume.
		waitFor(() -> box.sensorMessages.size() == 6);
		for (int id : switches) {
			((CompoundButton) monitor.findViewById(id)).setChecked(false);
		}
		// Turning the switches off adds one command each, bringing the count to nine.
		waitFor(() -> box.sensorMessages.size() == 9);
		// The order is the three switch-ons, the samples in the order they were read with the
		// first keeping 1.0, then the three switch-offs.
		assertEquals("[258, 260, 262, 257 type=1 1.0 2.0 3.0, 257 type=1 7.0 2.0 3.0, 257 type=4 4.0 5.0 6.0, 259, 261, 263]",
				box.sensorMessages.toString());

		// The monitor logs each status under the tag sensormonitor, ending with the code in
		// decimal: 0x701 is 1793 and 0x704 is 1796.
		box.sendStatus(0x701, new byte[] {0, 0, 0, 90});
		box.sendStatus(0x704, "hello".getBytes("UTF-8"));
		waitFor(() -> ShadowLog.getLogsForTag("sensormonitor").stream().anyMatch(log -> log.msg.endsWith("1793")));
		waitFor(() -> ShadowLog.getLogsForTag("sensormonitor").stream().anyMatch(log -> log.msg.endsWith("1796")));

		// closed with a sensor on, it lets the sensor go
		((CompoundButton) monitor.findViewById(R.id.zhongli)).setChecked(true);
		// One sensor is switched on again so the destroy path has a registration to release.
		opened.pause().stop().destroy();
		// After destroy, the monitor must no longer be registered with the SensorManager for any
		// sensor.
		assertFalse(shadowOf(sensors).hasListener(monitor));
	}

	@Test
	public void tvRemoteSendsTheAccelerometerAgainAfterAPause() throws Exception {
		app.setConnection(new Socket(TvBox.SENSOR_ADDRESS, box.getPort()), TvBox.SENSOR_ADDRESS, box.getPort());
		ActivityController<RemoteMainActivity> opened = Robolectric.buildActivity(RemoteMainActivity.class).setup();
		// Paused first, so the two readings below arrive while the screen's sender is not running.
		opened.pause();
		// a reading that arrives while paused keeps its values until the sender runs again
		SensorEvent reused = SensorEventBuilder.newBuilder(accelerometer, new float[] {1, 2, 3}).build();
		// The same event object is passed twice with its first value changed between calls, so
		// only a copy taken at each call keeps 1.0 for the first reading.
		opened.get().onSensorChanged(reused);
		reused.values[0] = 7;
		opened.get().onSensorChanged(reused);
		// After resume, a fresh reading is delivered through the SensorManager to show that
		// listening has resumed as well.
		opened.resume();
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {4, 5, 6}).build());
		waitFor(() -> box.sensorMessages.contains("257 type=1 4.0 5.0 6.0"));
		// Both readings taken while paused must reach the box, and the failure message lists all
		// sensor messages received.
		assertTrue(box.sensorMessages.toString(), box.sensorMessages.containsAll(List.of("257 type=1 1.0 2.0 3.0", "257 type=1 7.0 2.0 3.0")));
		opened.get().finish();
	}
}
