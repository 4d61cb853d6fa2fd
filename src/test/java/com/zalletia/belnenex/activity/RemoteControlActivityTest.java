/*
 * Drives RemoteControlActivity and the keyboard and air-mouse screens it opens against a TvBox on
 * loopback, checking the frames each one sends. The box and the remote are set up fresh before
 * each test. open() clicks a button, checks which screen it starts and builds that screen from the
 * started intent. The keyboard test covers text, Enter and Delete on an empty field. The air-mouse
 * test feeds gyroscope events with set timestamps and checks the cursor positions they produce,
 * the volume control, and a resume that is cut short.
 */
package com.zalletia.belnenex.activity;

import static com.zalletia.belnenex.Wait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zalletia.belnenex.ContextApp;
import com.zalletia.belnenex.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;

import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import tvbox.TvBox;

/** The other version's remote control, keyboard and air mouse against the stand-in box. */
@RunWith(RobolectricTestRunner.class)
public class RemoteControlActivityTest {
	/**
	 * Field initialisers run once per test instance, so this is the application of the current
	 * test.
	 */
	private final ContextApp app = (ContextApp) RuntimeEnvironment.getApplication();
	private TvBox box;
	private RemoteControlActivity remote;

	@Before
	public void openRemote() throws Exception {
		box = new TvBox("Living room", 0);
		app.setConnection(new Socket("127.0.0.1", box.getPort()), "127.0.0.1", box.getPort());
		remote = Robolectric.buildActivity(RemoteControlActivity.class).setup().get();
	}

	@After
	public void stopBox() {
		box.stop();
	}

	/**
	 * Fails if the button starts a different screen; type.cast returns the built activity with its
	 * own type so the test can call its methods.
	 */
	private <T> T open(int button, Class<T> type) {
		remote.findViewById(button).performClick();
		Intent intent = shadowOf(remote).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return type.cast(Robolectric.buildActivity(type.asSubclass(android.app.Activity.class), intent).setup().get());
	}

	@Test
	public void keyboardTypesWordsOnTheBoxSendsEnterAndDeleteOnAnEmptyField() throws Exception {
		KeyboardActivity keyboard = open(R.id.rc_keyboard, KeyboardActivity.class);
		TextView field = (TextView) keyboard.findViewById(R.id.text_feedback_chars);
		field.append("hello");
		field.append(" world");
		// The two appends reach the box as one TextInput frame holding the whole text, "hello
		// world"; waitFor pumps the looper until that frame is in received.
		waitFor(() -> box.received.contains("TextInput\r\n0 5 hello world"));
		field.onEditorAction(EditorInfo.IME_ACTION_GO);
		// 66 is Android's KEYCODE_ENTER, sent for the editor's GO action.
		assertEquals("KEYEVENT\r\n66", box.await("KEYEVENT", 5000));

		// Cleared so that the await below cannot return the earlier KEYEVENT 66 frame.
		box.received.clear();
		field.setText("");
		keyboard.onKeyUp(KeyEvent.KEYCODE_DEL, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
		// With the field empty, a Delete key-up goes to the box as KEYCODE_DEL, 67.
		assertEquals("KEYEVENT\r\n67", box.await("KEYEVENT", 5000));
	}

	@Test
	public void airMouseMovesTheBoxsPointerByTheTurnAndSetsItsVolume() throws Exception {
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		Sensor gyroscope = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE);
		// The gyroscope is registered before the air-mouse screen opens, so the screen can find it
		// and listen to it.
		shadowOf(sensors).addSensor(gyroscope);
		AirMouseActivity airMouse = open(R.id.rc_air_mouse, AirMouseActivity.class);
		// The start frame arrives only after the looper has run for up to 1 s, which is why this
		// idle comes before the await.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertNotNull(box.await("AirMouse\r\nstart 0", 5000));

		// turning left, then down, for half a second each at 0.85: 425 pixels each way
		long[] times = {1_000_000_000L, 1_500_000_000L, 2_000_000_000L};
		// Timestamps are in nanoseconds, 0.5 s apart. The first event is all zeros and serves as a
		// baseline, then a turn of 1 on z, then a turn of 1 on x.
		float[][] turns = {{0, 0, 0}, {0, 0, 1}, {1, 0, 0}};
		for (int i = 0; i < 3; i++) {
			SensorEvent event = SensorEventBuilder.newBuilder(gyroscope, turns[i]).setTimestamp(times[i]).build();
			shadowOf(sensors).sendSensorEventToListeners(event);
		}
		waitFor(() -> cursors().size() >= 3);
		// The cursor starts at 640,360. The z turn moves x by 425: 640 - 425 = 215. The x turn
		// takes y from 360 to 360 - 425 = -65, which is sent as 0.0.
		assertEquals("cursor 640.0 360.0 -1", cursors().get(0));
		assertEquals("cursor 215.0 360.0 -1", cursors().get(1));
		assertEquals("cursor 215.0 0.0 -1", cursors().get(2));

		SeekBar volume = (SeekBar) airMouse.findViewById(R.id.vol_progresss);
		volume.setProgress(9);
		// setProgress alone does not call onStopTrackingTouch, so the test invokes the listener
		// itself, and that call is what sends setVolume 9.
		shadowOf(volume).getOnSeekBarChangeListener().onStopTrackingTouch(volume);
		assertNotNull(box.await("MediaControl\r\nsetVolume 9", 5000));
		// The remote's own volume bar must follow the value set on the air mouse.
		assertEquals(9, ((SeekBar) remote.findViewById(R.id.rc_volume)).getProgress());

		// paused within half a second of resuming, it stays off
		Robolectric.buildActivity(AirMouseActivity.class).setup().pause();
		// Cleared so that the earlier "start 0" frame cannot satisfy the null check below.
		box.received.clear();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertNull(box.await("AirMouse\r\nstart", 500));
	}

	/**
	 * Returns the cursor frames in the order the box received them, with the AirMouse line
	 * removed, so each entry begins with "cursor".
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
}
