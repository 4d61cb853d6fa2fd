/*
 * Starts the WebServer service and checks how it serves the phone's storage over HTTP on the port
 * that ContextApp records. The request path is the absolute path of the file on the phone, so a
 * file under external storage comes back with status 200, a missing one with 404, and a file
 * elsewhere with 403. The upload screen must show the same loopback URL. Destroying the service
 * must stop the server that its binder reports on.
 */
package com.zalletia.belnenex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class WebServerTest {

	@Test
	public void servesThePhonesFilesAtTheUrlTheUploadScreenShows() throws Exception {
		ContextApp app = (ContextApp) RuntimeEnvironment.getApplication();
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setInetAddress(InetAddress.getByName("127.0.0.1"));
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);

		ServiceController<WebServer> service = Robolectric.buildService(WebServer.class).create();
		// The binder from onBind is wrapped through HttpServerStub, and its port must match the
		// one stored in the application, because every URL below is built from
		// app.getServerPort().
		IHttpServer binder = HttpServerStub.asInterface(service.get().onBind(new Intent()));
		assertTrue(binder.isRunning());
		assertEquals(binder.getPort(), app.getServerPort());
		String url = "http://127.0.0.1:" + app.getServerPort();

		Environment.getExternalStorageDirectory().mkdirs();
		File file = File.createTempFile("photo", ".jpg", Environment.getExternalStorageDirectory());
		byte[] bytes = {1, 2, 3, 4, 5};
		Files.write(file.toPath(), bytes);
		// The file's absolute path goes straight after the port, with no prefix, so the server
		// maps a URL path directly to a path on the phone.
		HttpURLConnection found = (HttpURLConnection) new URL(url + file.getAbsolutePath()).openConnection();
		assertEquals(200, found.getResponseCode());
		assertArrayEquals(bytes, read(found.getInputStream()));
		// The same path with ".gone" appended names no file on disk, so the server answers 404
		// rather than 403: the path is still inside storage.
		HttpURLConnection missing = (HttpURLConnection) new URL(url + file.getAbsolutePath() + ".gone").openConnection();
		assertEquals(404, missing.getResponseCode());
		// a file outside the phone's storage is not served
		File outside = File.createTempFile("key", ".txt");
		assertEquals(403, ((HttpURLConnection) new URL(url + outside.getAbsolutePath()).openConnection()).getResponseCode());

		// The port reaches the upload screen as a String extra named "port", not as an int.
		UploadActivity upload = Robolectric.buildActivity(UploadActivity.class,
				new Intent().putExtra("port", String.valueOf(app.getServerPort()))).setup().get();
		assertTrue(((TextView) upload.findViewById(R.id.textip)).getText().toString().endsWith("\n" + url));
		upload.findViewById(R.id.re_back).performClick();
		assertTrue(upload.isFinishing());

		// After destroy, the binder obtained earlier must report that the server has stopped.
		service.destroy();
		assertFalse(binder.isRunning());
	}

	/**
	 * Drains the whole response body into memory and closes the stream, so each connection's input
	 * stream is read only once.
	 */
	private static byte[] read(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		in.close();
		return out.toByteArray();
	}
}
