/*
 * Tests the app's connection jobs against a TvBox on loopback: listing boxes and access points,
 * connecting from the launcher and again at the next start, heartbeat recovery, sharing links and
 * files, joining the box's Wi-Fi through settings, and failure with no box. Tests share the
 * ContextApp application and the default SharedPreferences device_* keys. Those keys are written
 * by saveDevice or by the app after a connect. Every finder built through finder() and the box are
 * shut down after each test.
 */
package com.zalletia.belnenex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static com.zalletia.belnenex.Wait.waitFor;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import tvbox.TvBox;

/** The connection jobs against the stand-in box on loopback. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionTest {
	private final ContextApp app = (ContextApp) RuntimeEnvironment.getApplication();
	/**
	 * Robolectric's shadow of this manager supplies the scan results and connection info each test
	 * sets.
	 */
	private final WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
	private TvBox box;
	/**
	 * Finishing these after each test stops their device searches before the next test starts.
	 */
	private final List<FindDeviceActivity> finders = new ArrayList<>();

	@After
	public void stopBoxAndSearches() {
		if (box != null) {
			box.stop();
		}
		for (FindDeviceActivity finder : finders) {
			finder.finish();
		}
	}

	private FindDeviceActivity finder(Intent intent) {
		// setup() runs create, start and resume, so the finder's search starts at once.
		FindDeviceActivity finder = Robolectric.buildActivity(FindDeviceActivity.class, intent).setup().get();
		finders.add(finder);
		return finder;
	}


	private static String row(ListView list, int position) {
		android.view.View view = list.getAdapter().getView(position, null, list);
		return ((TextView) view.findViewById(R.id.text1)).getText() + " " + ((TextView) view.findViewById(R.id.text2)).getText();
	}

	private SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(app);
	}

	/**
	 * Writes the same keys the app keeps after a connect; the launcher test reads device_config
	 * and device_port from them. commit is synchronous, so screens built next read the values.
	 * This needs box to be set already. The SSID keeps its quotes, matching the configured-network
	 * SSID checked in the settings test.
	 */
	private void saveDevice() {
		prefs().edit().putBoolean("device_config", true).putString("device_ip", "127.0.0.1").putString("device_name", "Living room")
				.putInt("device_port", box.getPort()).putString("device_network_ssid", "\"BelneNex-Box\"").commit();
	}

	@Test
	public void finderListsBoxesAndTheirAccessPointsAndDropsABoxThatStopsAnswering() throws Exception {
		box = new TvBox("Living room", 0);
		shadowOf(wifi).setScanResults(Arrays.asList(ShadowScanResult.newInstance("BelneNex-Box", "02:00:00:00:00:01", "[ESS]", -40, 2412),
				ShadowScanResult.newInstance("Home", "02:00:00:00:00:02", "[WPA2-PSK-CCMP][ESS]", -40, 2412)));
		FindDeviceActivity finder = finder(new Intent("com.zalletia.IP_VIEW"));
		ListView list = finder.getListView();
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals("Living room 127.0.0.1", row(list, 0));
		assertEquals("BelneNex-Box 02:00:00:00:00:01", row(list, 1));

		// Once the box stops answering, its row is dropped and the access point moves to position
		// 0.
		box.stop();
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals("BelneNex-Box 02:00:00:00:00:01", row(list, 0));
	}

	@Test
	public void launcherFindsTheLoneBoxConnectsKeepsTheLinkAndReconnectsAtTheNextStart() throws Exception {
		box = new TvBox("Living room", 0);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// With no saved device, MainActivity's first started screen is the finder. Given that
		// intent, the finder finishes by itself after picking the single box.
		Intent find = shadowOf(main).getNextStartedActivity();
		FindDeviceActivity finder = finder(find);
		waitFor(finder::isFinishing);
		Intent picked = shadowOf(finder).getResultIntent();
		assertEquals("127.0.0.1", picked.getStringExtra("deviceIp"));
		assertEquals(box.getPort(), picked.getIntExtra("devicePort", 0));
		assertEquals("Living room", picked.getStringExtra("deviceName"));
		assertEquals(25123, picked.getIntExtra("speakerPort", 0));

		// Handing the pick back to MainActivity starts the connect. The box logs "auth", and
		// afterwards the preferences hold the device.
		shadowOf(main).receiveResult(find, Activity.RESULT_OK, picked);
		assertNotNull(box.await("auth", 10000));
		waitFor(() -> prefs().getBoolean("device_config", false));
		assertEquals(box.getPort(), prefs().getInt("device_port", 0));
		waitFor(() -> "Living room".equals(((TextView) main.findViewById(R.id.tv_curdevice)).getText().toString()));

		Intent heartBeat = shadowOf(app).getNextStartedService();
		// Started services are skipped until HeartBeatServer's intent appears; intents without a
		// component are guarded.
		while (heartBeat.getComponent() == null || !HeartBeatServer.class.getName().equals(heartBeat.getComponent().getClassName())) {
			heartBeat = shadowOf(app).getNextStartedService();
		}
		ServiceController<HeartBeatServer> service = Robolectric.buildService(HeartBeatServer.class, heartBeat).create().startCommand(0, 1);
		assertNotNull(box.await("getFeatures", 5000));
		// Idling the main looper by 3 s lets the scheduled heartbeat run. Its message arrives as
		// "HeartBeat" and "live" separated by CRLF.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertEquals("HeartBeat\r\nlive", box.await("HeartBeat", 5000));
		service.destroy();

		// Cleared so that the next "auth" can only come from the new MainActivity, which
		// reconnects from the saved preferences.
		box.received.clear();
		MainActivity later = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertNotNull(box.await("auth", 10000));
		waitFor(() -> "Living room".equals(((TextView) later.findViewById(R.id.tv_curdevice)).getText().toString()));
	}

	@Test
	public void heartBeatReconnectsAndAfterThreeFailuresTheFinderReconnectsToTheChosenBox() throws Exception {
		box = new TvBox("Living room", 0);
		int port = box.getPort();
		app.setConnection(new Socket("127.0.0.1", port), "127.0.0.1", port);
		ServiceController<WebServer> web = Robolectric.buildService(WebServer.class).create();
		ServiceController<HeartBeatServer> heartBeat = Robolectric.buildService(HeartBeatServer.class).create().startCommand(0, 1);
		assertNotNull(box.await("getFeatures", 5000));

		// The loop idles 3 s per pass so that the heartbeat's timed retries run, until the box
		// logs a new "auth".
		box.dropClients();
		waitFor(() -> {
			ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
			return box.await("auth", 0) != null;
		});
		// The auth line ends with the app's web port followed by "onelong".
		assertTrue(box.await("auth", 0).endsWith(" " + app.getWebPort() + " onelong"));

		box.stop();
		waitFor(() -> {
			ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
			return shadowOf(app).peekNextStartedActivity() != null;
		});
		// Work still queued on the main looper runs before the intent and toast are read.
		ShadowLooper.idleMainLooper();
		Intent reconnect = shadowOf(app).getNextStartedActivity();
		assertTrue(reconnect.getBooleanExtra("isReconnect", false));
		assertEquals(app.getString(R.string.disconnect_server), ShadowToast.getTextOfLatestToast());

		// The old port is reused under a new name, so device_name reading "Bedroom" shows the
		// preferences were rewritten from this box.
		box = new TvBox("Bedroom", port);
		FindDeviceActivity finder = finder(reconnect);
		waitFor(finder::isFinishing);
		assertNotNull(box.await("auth", 5000));
		assertEquals("Bedroom", prefs().getString("device_name", null));
		assertTrue(app.getSocket().isConnected());
		heartBeat.destroy();
		web.destroy();
	}

	@Test
	public void sharedLinkAndFileReachTheBoxAndTheBoxFetchesTheFile() throws Exception {
		box = new TvBox("Living room", 0);
		saveDevice();
		WebServer web = Robolectric.buildService(WebServer.class).create().get();
		// The app's bindService for WebServer is routed to this instance's binder, so the box
		// fetches files from it.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, WebServer.class), web.onBind(new Intent()));

		Intent link = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Look: http://example.test/a");
		FindDeviceActivity finder = finder(link);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		waitFor(finder::isFinishing);
		assertEquals("OpenLink\r\nhttp://example.test/a", box.await("OpenLink", 5000));
		assertTrue(box.await("auth", 0).endsWith(" " + web.server.getPort() + " onelong"));
		// a link of another scheme goes whole
		finder = finder(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "ftp://example.test/b"));
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		waitFor(() -> box.received.contains("OpenLink\r\nftp://example.test/b"));

		Environment.getExternalStorageDirectory().mkdirs();
		// The temp name contains a space, so the expected Openfile line depends on encodePath
		// escaping it.
		File file = File.createTempFile("report ", ".pdf", Environment.getExternalStorageDirectory());
		byte[] bytes = {37, 80, 68, 70, 10};
		Files.write(file.toPath(), bytes);
		Intent share = new Intent(Intent.ACTION_SEND).setType("application/pdf").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
		finder = finder(share);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		waitFor(() -> !box.fetched.isEmpty());
		assertEquals("Openfile\r\nOpen " + UrlCodec.encodePath(file.getAbsolutePath()) + " application/pdf", box.await("Openfile", 0));
		// The box fetched the file through the web server, byte for byte.
		assertArrayEquals(bytes, box.fetched.values().iterator().next());
		// The service was taken with get(), not a controller, so onDestroy is called directly.
		web.onDestroy();
	}

	@Test
	public void settingsJoinsTheBoxsOpenNetworkAndMainConnects() throws Exception {
		box = new TvBox("Living room", 0);
		saveDevice();
		shadowOf(wifi).setScanResults(Arrays.asList(ShadowScanResult.newInstance("BelneNex-Box", "02:00:00:00:00:01", "[ESS]", -40, 2412)));
		WifiInfo joined = ShadowWifiInfo.newInstance();
		shadowOf(joined).setSupplicantState(SupplicantState.COMPLETED);
		shadowOf(joined).setInetAddress(InetAddress.getLoopbackAddress());
		shadowOf(wifi).setConnectionInfo(joined);

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The screen started at launch is discarded, so the next one read is the settings screen.
		shadowOf(main).getNextStartedActivity();
		main.findViewById(R.id.ll_setting).performClick();
		Intent openSettings = shadowOf(main).getNextStartedActivity();
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, openSettings).setup().get();
		settings.findViewById(R.id.settings_wifi).performClick();
		Intent openWifi = shadowOf(settings).getNextStartedActivity();
		AutoConnectWifiActivity auto = Robolectric.buildActivity(AutoConnectWifiActivity.class, openWifi).setup().get();
		waitFor(auto::isFinishing);
		assertEquals("\"BelneNex-Box\"", wifi.getConfiguredNetworks().get(0).SSID);

		// Robolectric does not pass results between activities, so each result is relayed by hand.
		shadowOf(settings).receiveResult(openWifi, shadowOf(auto).getResultCode(), shadowOf(auto).getResultIntent());
		assertTrue(settings.isFinishing());
		shadowOf(main).receiveResult(openSettings, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
		assertNotNull(box.await("auth", 10000));
		waitFor(() -> "Living room".equals(((TextView) main.findViewById(R.id.tv_curdevice)).getText().toString()));
	}

	@Test
	public void withNoBoxTheFinderListsNoneAndConnectingFailsWithTheCodesMessage() throws Exception {
		FindDeviceActivity finder = finder(new Intent("com.zalletia.IP_VIEW"));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent find = shadowOf(main).getNextStartedActivity();
		shadowOf(main).receiveResult(find, Activity.RESULT_OK, new Intent().putExtra("deviceIp", "127.0.0.1").putExtra("devicePort", 9));
		waitFor(() -> app.getString(R.string.connect_err_try_again).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, finder.getListView().getAdapter().getCount());
	}
}
