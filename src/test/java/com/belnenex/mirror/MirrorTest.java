package com.belnenex.mirror;

import static org.junit.Assert.assertEquals;
import static com.zalletia.belnenex.Wait.waitFor;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;

import com.zalletia.belnenex.ContextApp;
import com.zalletia.belnenex.MainActivity;
import com.zalletia.belnenex.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaCodec;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.Socket;
import java.nio.ByteBuffer;

import tvbox.TvBox;

/** Mirroring the phone's screen from MainActivity's tile to the stand-in box. */
@RunWith(RobolectricTestRunner.class)
public class MirrorTest {
	/**
	 * The cast throws ClassCastException if the application is not a ContextApp.
	 */
	private final ContextApp app = (ContextApp) RuntimeEnvironment.getApplication();
	private TvBox box;

	@After
	public void stopBox() {
		// box stays null when the test fails before creating it.
		if (box != null) {
			box.stop();
		}
	}


	/**
	 * getDeclaredField searches only the owner's exact runtime class. A field declared in a
	 * superclass throws NoSuchFieldException.
	 */
	private static Object field(Object owner, String name) throws Exception {
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	/**
	 * Offset is always 0, so size must equal the wrapped array's length: 5 and 7 below.
	 */
	private static MediaCodec.BufferInfo buffer(int size, long presentationTimeUs, int flags) {
		MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
		info.set(0, size, presentationTimeUs, flags);
		return info;
	}

	/** The consent screen's result: the system hands the app a projection token (here answering every call with its default). */
	private static Intent grantedProjection() {
		// A proxy handler that returns null for a method with a primitive return type other than
		// boolean or int makes the proxy throw NullPointerException.
		IMediaProjection token = (IMediaProjection) Proxy.newProxyInstance(IMediaProjection.class.getClassLoader(),
				new Class<?>[] {IMediaProjection.class}, (proxy, method, args) -> {
					Class<?> type = method.getReturnType();
					return type == boolean.class ? Boolean.TRUE : type == int.class ? 0 : null;
				});
		Binder binder = new Binder();
		// With the proxy attached under its interface's descriptor, a local-interface lookup by
		// that descriptor returns the proxy itself within this process.
		binder.attachInterface(token, IMediaProjection.class.getName());
		Intent data = new Intent();
		data.putExtra(MediaProjectionManager.EXTRA_MEDIA_PROJECTION, binder);
		return data;
	}

	/**
	 * Covers the full session: consent, RTSP setup, framing of encoder output, and teardown by
	 * STOP broadcast and by service destruction.
	 */
	@Test
	public void tileStartsTheSessionTheEncoderOutputIsFramedAndStopEndsIt() throws Exception {
		// the host has no screen to capture: its codec stands ready and encodes nothing by itself
		ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(1024, 1024, (in, out) -> {}));
		box = new TvBox("Living room", 0);
		// The app holds an open socket to the box before MainActivity is built.
		app.setConnection(new Socket("127.0.0.1", box.getPort()), "127.0.0.1", box.getPort());
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.layout_escreen).performClick();
		ShadowActivity.IntentForResult consent = shadowOf(main).getNextStartedActivityForResult();
		// Activities started for result earlier are skipped. If none has code 100,
		// getNextStartedActivityForResult runs out and returns null, and reading requestCode
		// throws.
		while (consent.requestCode != 100) {
			consent = shadowOf(main).getNextStartedActivityForResult();
		}
		shadowOf(main).receiveResult(consent.intent, Activity.RESULT_OK, grantedProjection());
		Intent start = shadowOf(app).getNextStartedService();
		// Started services are skipped until the capture service's intent appears; intents without
		// a component are guarded against.
		while (!AndroidMirrorScreenCaptureService.class.getName().equals(start.getComponent() == null ? null : start.getComponent().getClassName())) {
			start = shadowOf(app).getNextStartedService();
		}
		// Built from the intent the app actually started, the service receives whatever extras the
		// app put there.
		ServiceController<AndroidMirrorScreenCaptureService> controller = Robolectric.buildService(AndroidMirrorScreenCaptureService.class, start)
				.create().startCommand(0, 1);
		AndroidMirrorScreenCaptureService service = controller.get();
		// contains checks presence only, so the order of SETUP and OPTIONS is not asserted.
		waitFor(() -> box.rtsp.contains("SETUP"));
		waitFor(() -> box.rtsp.contains("OPTIONS"));

		// The host codec configured above encodes nothing, so output is injected at the worker
		// instead of coming from the codec.
		VideoEncoder encoder = ((RtspController) field(service, "rtsp")).encoder;
		ScreenEncoder sender = (ScreenEncoder) field(encoder, "worker");
		// Times are given in microseconds and the box logs milliseconds: 12_500_000 becomes 12500.
		// The codec-config flag gives type 0x0100; the plain frame at 12_533_000 gives type 0x0101
		// with time 12533.
		sender.sendBuffer(buffer(5, 12_500_000, MediaCodec.BUFFER_FLAG_CODEC_CONFIG), ByteBuffer.wrap(new byte[] {0, 0, 0, 1, 0x67}));
		sender.sendBuffer(buffer(7, 12_533_000, 0), ByteBuffer.wrap(new byte[] {0, 0, 0, 1, 0x65, 1, 2}));
		waitFor(() -> box.video.size() == 2);
		assertEquals("type=0x0100 length=5 time=12500", box.video.get(0));
		assertEquals("type=0x0101 length=7 time=12533", box.video.get(1));

		main.sendBroadcast(new Intent(AndroidMirrorScreenCaptureService.STOP));
		waitFor(() -> box.rtsp.contains("TEARDOWN"));

		// started again, the session ends when MainActivity finishes and Android stops the service
		box.rtsp.clear();
		main.sendBroadcast(new Intent(AndroidMirrorScreenCaptureService.START));
		waitFor(() -> box.rtsp.contains("SETUP"));
		main.finish();
		// Robolectric does not run the service lifecycle by itself, so controller.destroy() plays
		// Android's part after the stop request is confirmed.
		assertEquals(AndroidMirrorScreenCaptureService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		controller.destroy();
		waitFor(() -> box.rtsp.contains("TEARDOWN"));
	}
}
