/*
 * Exercises MirrorNoteActivityV2, the box's screen on the phone, against a TvBox on loopback named
 * "Classroom". Before each test, the app connects, MsgPassService is created, HeartBeatServer is
 * started, and the screen opens only after the box's features have arrived. The screen hands work
 * to MsgPassService through startService intents, which Robolectric only records, so pass()
 * replays each one into the service. The tests check the stream start and its sizing, touches and
 * keys, pen strokes and their clearing, the screen capture and sharing, the finish messages, the
 * camera switch, and the clean-up when the stream cannot be reached.
 */
package com.zalletia.belnenex.activity;

import static com.zalletia.belnenex.Wait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.ImageReader;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;

import com.belnenex.util.MsgPassService;
import com.zalletia.belnenex.ContextApp;
import com.zalletia.belnenex.HeartBeatServer;
import com.zalletia.belnenex.MainActivity;
import com.zalletia.belnenex.ProFileActivity;
import com.zalletia.belnenex.R;
import com.zalletia.belnenex.bean.EventCollections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.lang.reflect.Proxy;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.file.Files;

import manager.BoxStatusMessage;
import mirror.AppManager;
import tvbox.TvBox;

/** The box's screen on the phone, with its touches and pen notes, against the stand-in box. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MirrorNoteActivityV2Test {
	/**
	 * The application under Robolectric; its shadow records the services the screen starts and
	 * grants permissions.
	 */
	private final ContextApp app = (ContextApp) RuntimeEnvironment.getApplication();
	private TvBox box;
	private ServiceController<MsgPassService> service;
	private ServiceController<HeartBeatServer> heartBeat;
	private MirrorNoteActivityV2 notes;

	@Before
	public void openNotes() throws Exception {
		// The box name given to setConnection is echoed in the TVMirrorStart frame and prefixes
		// the names of captured pictures.
		box = new TvBox("Classroom", 0);
		app.setConnection(new Socket("127.0.0.1", box.getPort()), "127.0.0.1", "Classroom", box.getPort());
		service = Robolectric.buildService(MsgPassService.class).create();
		heartBeat = Robolectric.buildService(HeartBeatServer.class).create().startCommand(0, 1);
		// The screen is built only after getServerFeatures is non-null, that is, once
		// HeartBeatServer has fetched the box's features.
		waitFor(() -> app.getServerFeatures() != null);
		notes = Robolectric.buildActivity(MirrorNoteActivityV2.class).setup().get();
	}

	@After
	public void stopBox() {
		// Releases the mirror held by AppManager's singleton so it does not carry into the next
		// test's screen.
		AppManager.getInstance().releaseMirror();
		heartBeat.destroy();
		box.stop();
	}

	/** Hands the commands that the screen started MsgPassService with to the service, as Android would. */
	private void pass() {
		// Keeps taking queued service intents until none is left, so commands started during one
		// pass are delivered as well.
		for (android.content.Intent command; (command = shadowOf(app).getNextStartedService()) != null;) {
			service.withIntent(command).startCommand(0, 1);
		}
	}

	/** The screen's surface, as Android hands it over once the view has one. */
	private void showOn(Surface surface) {
		// The proxy answers getSurface with the given surface and returns null from every other
		// SurfaceHolder method. Any such method with a primitive return type would fail on
		// unboxing that null, so only getSurface may be called during surfaceCreated.
		notes.surfaceCreated((SurfaceHolder) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {SurfaceHolder.class},
				(proxy, method, args) -> method.getName().equals("getSurface") ? surface : null));
		pass();
	}

	private static void touch(View view, int action, float x, float y) {
		// The down time and event time are the same instant, and the meta state is 0.
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	/** The pixels of the notes as they show. */
	private int[] notesPixels() {
		// Draws the paint view at its laid-out size; a zero width or height would make
		// createBitmap throw.
		View paintView = notes.findViewById(R.id.paintView);
		Bitmap shown = Bitmap.createBitmap(paintView.getWidth(), paintView.getHeight(), Bitmap.Config.ARGB_8888);
		paintView.draw(new Canvas(shown));
		int[] pixels = new int[shown.getWidth() * shown.getHeight()];
		shown.getPixels(pixels, 0, shown.getWidth(), 0, 0, shown.getWidth(), shown.getHeight());
		return pixels;
	}

	/**
	 * Compares whole ARGB ints, so a pixel that is blended or partly transparent does not count as
	 * the colour.
	 */
	private static boolean has(int[] pixels, int color) {
		for (int pixel : pixels) {
			if (pixel == color) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void showsTheBoxsStreamSendsTouchesAndClearsAPenStroke() throws Exception {
		// A 640x360 RGBA reader with room for 2 images stands in for the preview's surface.
		ImageReader reader = ImageReader.newInstance(640, 360, PixelFormat.RGBA_8888, 2);
		showOn(reader.getSurface());
		// The start frame carries the address and the box name given in setConnection, on separate
		// lines.
		assertEquals("TVMirrorStart\r\n127.0.0.1\r\nClassroom", box.await("TVMirrorStart", 5000));
		// two pictures of the box's screen reach the screen's surface, which takes the box's shape
		int[] shown = new int[1];
		// Each image is closed at once; otherwise the reader's 2-image limit would be reached and
		// further frames could not be taken.
		reader.setOnImageAvailableListener(r -> {
			r.acquireNextImage().close();
			shown[0]++;
		}, null);
		waitFor(() -> shown[0] >= 2);
		View preview = notes.findViewById(R.id.belnenex_sv_preview);
		// The preview takes a 1280:720 shape using integer division: a width of 480 gives 480 *
		// 720 / 1280 = 270.
		assertEquals(preview.getLayoutParams().width * 720 / 1280, preview.getLayoutParams().height);

		// A touch at half the width and a quarter of the height arrives as action 0 (ACTION_DOWN)
		// followed by those fractions, 0.5 and 0.25, rather than as pixels.
		touch(preview, MotionEvent.ACTION_DOWN, preview.getWidth() / 2f, preview.getHeight() / 4f);
		assertEquals("TouchEvent\r\n0 0.5 0.25", box.await("TouchEvent", 5000));
		View home = notes.findViewById(R.id.btn_home_pro);
		assertEquals(View.VISIBLE, home.getVisibility());
		home.performClick();
		// 3 and 4 are Android's KEYCODE_HOME and KEYCODE_BACK.
		assertEquals("KEYEVENT\r\n3", box.await("KEYEVENT", 5000));
		// Without the clear, the await below would return the earlier KEYEVENT 3 frame again.
		box.received.clear();
		notes.findViewById(R.id.btn_back_pro).performClick();
		assertEquals("KEYEVENT\r\n4", box.await("KEYEVENT", 5000));
		notes.findViewById(R.id.btn_remote_volume).performClick();
		assertNotNull(box.await("MediaControl\r\nsetVolumeOn 1", 5000));

		// The first click turns pen mode on. The second opens the colour dialog, where color_04
		// selects the stroke colour that the pixel check looks for.
		notes.findViewById(R.id.btn_pen).performClick();
		assertNotNull(box.await("PenMode\r\n1", 5000));
		notes.findViewById(R.id.btn_pen).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.bcb_back_color_04).performClick();
		ShadowLooper.idleMainLooper();
		View paintView = notes.findViewById(R.id.paintView);
		touch(paintView, MotionEvent.ACTION_DOWN, 10, 10);
		touch(paintView, MotionEvent.ACTION_MOVE, 60, 40);
		touch(paintView, MotionEvent.ACTION_UP, 100, 60);
		assertTrue(has(notesPixels(), 0xFFE53935));

		// The eraser both tells the box to reset its pen canvas and leaves every pixel of the
		// local notes transparent.
		notes.findViewById(R.id.btn_eraser).performClick();
		assertNotNull(box.await("PenCanvas\r\nreset", 5000));
		assertFalse(has(notesPixels(), 0xFFE53935));
		for (int pixel : notesPixels()) {
			assertEquals(Color.TRANSPARENT, pixel);
		}
	}

	@Test
	public void withAllFilesAccessCapturesTheBoxsScreenSharesItAndOpensTheFiles() throws Exception {
		// the phone lets the app manage all files
		ShadowEnvironment.addExternalDir("storage");
		// public folders in the shared storage, as on a phone
		ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
		// Granting this permission is what makes the capture button visible, as the assertion
		// below requires.
		shadowOf(app).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
		showOn(ImageReader.newInstance(640, 360, PixelFormat.RGBA_8888, 2).getSurface());
		assertNotNull(box.await("TVMirrorStart", 5000));
		View capture = notes.findViewById(R.id.btn_screen_capture);
		assertEquals(View.VISIBLE, capture.getVisibility());
		capture.performClick();
		String saved = notes.getString(R.string.capture_success);
		// The capture ends off the main thread, so the test waits until the latest alert's title
		// is the capture_success string.
		waitFor(() -> saved.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
		// Exactly one picture must be written to the public Pictures folder, named with the box
		// name followed by an underscore.
		File[] pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
		assertEquals(1, pictures.length);
		assertTrue(pictures[0].getName().startsWith("Classroom_"));
		byte[] jpeg = Files.readAllBytes(pictures[0].toPath());
		// Joins the first two bytes big-endian; 0xFFD8 is the JPEG start-of-image marker.
		assertEquals(0xFFD8, (jpeg[0] & 0xff) << 8 | jpeg[1] & 0xff);

		// The dialog's negative button shares the picture through a chooser whose inner intent
		// carries a FileProvider content URI under the "pictures" path.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		Intent chooser = shadowOf(notes).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Uri shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("content://com.zalletia.belnenex.fileprovider/pictures/" + pictures[0].getName(), shared.toString());

		notes.findViewById(R.id.btn_file).performClick();
		assertEquals(ProFileActivity.class.getName(), shadowOf(notes).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theBoxEndsTheScreenUnlessItEndsACastOrAWait() throws Exception {
		// Each finish type goes as a 4-byte big-endian int, ByteBuffer's default order.
		for (int type : new int[] {EventCollections.FinishActivityEvent.FINISH_CAST, EventCollections.FinishActivityEvent.FINISH_WAIT}) {
			box.sendStatus(BoxStatusMessage.FINISH, ByteBuffer.allocate(4).putInt(type).array());
		}
		// The pause gives the box's messages time to arrive before the test checks that the screen
		// is still open.
		Thread.sleep(500);
		ShadowLooper.idleMainLooper();
		assertFalse(notes.isFinishing());

		// Any other type, here 0, closes the screen with result code 1011.
		box.sendStatus(BoxStatusMessage.FINISH, ByteBuffer.allocate(4).putInt(0).array());
		waitFor(notes::isFinishing);
		assertEquals(1011, shadowOf(notes).getResultCode());
	}

	@Test
	public void cameraButtonStopsTheBoxsStreamAndOpensTheCamera() throws Exception {
		// MainActivity is opened only so that its mirrorStopped flag can show that the stop
		// reached it.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
		showOn(ImageReader.newInstance(640, 360, PixelFormat.RGBA_8888, 2).getSurface());
		notes.findViewById(R.id.btn_screen).performClick();
		// The camera button's stop goes out through MsgPassService, so it reaches the box only
		// after pass delivers the queued intent.
		pass();
		assertEquals("TVMirrorStop\r\n1", box.await("TVMirrorStop", 5000));
		assertTrue(main.mirrorStopped);
		assertEquals(CameraActivity.class.getName(), shadowOf(notes).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void closesWhenTheBoxsStreamCannotBeReached() throws Exception {
		// The accelerometer exists so that the screen can register an orientation listener, which
		// the assertion after setup checks.
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		// Stopping the box first means the new screen's stream has nothing to reach, so it
		// finishes by itself.
		box.stop();
		ActivityController<MirrorNoteActivityV2> opened = Robolectric.buildActivity(MirrorNoteActivityV2.class).setup();
		assertFalse(shadowOf(sensors).getListeners().isEmpty());
		waitFor(opened.get()::isFinishing);
		// gone, it leaves the orientation sensor
		opened.pause().stop().destroy();
		assertTrue(shadowOf(sensors).getListeners().isEmpty());
	}
}
