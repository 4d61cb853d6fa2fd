/*
 * Runs the remote-control screens against a TvBox. Each test gets a new box and a socket to it,
 * installed as the app's connection. Results are read from what the box recorded: the frames in
 * received, the packages in launched, and the app list it shrinks on uninstall. They are also read
 * from views the screens fill from the box's replies. The After method finishes any screen a test
 * left open and stops the box.
 */
package com.zalletia.belnenex.tvremote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static com.zalletia.belnenex.Wait.waitFor;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.GridView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalletia.belnenex.ContextApp;
import com.belnenex.util.MsgPassService;
import com.zalletia.belnenex.MainActivity;
import com.zalletia.belnenex.ProFileActivity;
import com.zalletia.belnenex.R;
import com.zalletia.escreen.util.FileSearcher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import tvbox.TvBox;

/** The TV remotes and the box's apps against the stand-in box. */
@RunWith(RobolectricTestRunner.class)
public class TvRemoteTest {
	private final ContextApp app = (ContextApp) RuntimeEnvironment.getApplication();
	private TvBox box;
	private Activity screen;

	@Before
	public void connect() throws Exception {
		box = new TvBox("Living room", 0);
		Socket socket = new Socket("127.0.0.1", box.getPort());
		// Reads on the app's link give up with SocketTimeoutException after 500 ms instead of
		// blocking without end.
		socket.setSoTimeout(500);
		app.setConnection(socket, "127.0.0.1", box.getPort());
	}

	@After
	public void stop() {
		// Only tests that assign screen are covered here; the app-grid test relies on its screens
		// finishing themselves.
		if (screen != null && !screen.isFinishing()) {
			screen.finish();
		}
		box.stop();
	}


	@Test
	public void tvRemoteSendsKeysAndTextAndShowsTheBoxsScreen() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.layout_mirror_tv).performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		// The click may start other activities first, so started intents are taken off one by one
		// until RemoteMainActivity's comes up.
		while (!RemoteMainActivity.class.getName().equals(open.getComponent().getClassName())) {
			open = shadowOf(main).getNextStartedActivity();
		}
		RemoteMainActivity remote = Robolectric.buildActivity(RemoteMainActivity.class, open).setup().get();
		screen = remote;
		remote.findViewById(R.id.btn_home).performClick();
		// Android key code 3 is HOME; the box records the frame as "KEYEVENT\r\n3".
		assertEquals("KEYEVENT\r\n3", box.await("KEYEVENT", 5000));
		TextView input = (TextView) remote.findViewById(R.id.pesudo_edittest);
		input.append("o");
		input.append("k");
		// The two characters typed one after the other must reach the box as the single frame
		// "TextInput\r\n0 1 ok", matched whole.
		waitFor(() -> box.received.contains("TextInput\r\n0 1 ok"));

		ImageView view = (ImageView) remote.findViewById(R.id.full_touchPad_mouse);
		waitFor(() -> view.getDrawable() != null && remote.screenBitmap != null);
		// The box answers getScreenCap with a 320 by 180 JPEG, so a width of 320 shows the bitmap
		// came from the box.
		assertEquals(320, remote.screenBitmap.getWidth());
	}

	@Test
	public void keyAndMouseRemoteBindsBoxAppsToItsUserKeysAndStartsThem() throws Exception {
		NewRemoteMainActivity remote = Robolectric.buildActivity(NewRemoteMainActivity.class).setup().get();
		screen = remote;
		remote.findViewById(R.id.btn_vol_up).performClick();
		// Android key code 24 is VOLUME_UP.
		assertEquals("KEYEVENT\r\n24", box.await("KEYEVENT", 5000));

		String[] apps = {"Movies", "Games"};
		int[] keys = {R.id.user_key0, R.id.user_key1};
		// For each user key: the first click opens the app picker, the chosen box app is clicked,
		// the key takes its label, and a second click starts it.
		for (int i = 0; i < 2; i++) {
			remote.findViewById(keys[i]).performClick();
			GridView grid = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.app_grid);
			// The grid is filled asynchronously from the box's three apps, so the picker must stop
			// loading and show all three before a position is chosen.
			waitFor(() -> !remote.loadingApps && grid.getAdapter().getCount() == 3);
			int position = 0;
			// Positions are found by label, so the test does not depend on the order the grid
			// lists the apps.
			while (!apps[i].equals(((AppInfo) grid.getAdapter().getItem(position)).label)) {
				position++;
			}
			grid.performItemClick(null, position, position);
			assertEquals(apps[i], ((TextView) remote.findViewById(keys[i])).getText().toString());
			remote.findViewById(keys[i]).performClick();
		}
		waitFor(() -> box.launched.size() == 2);
		assertEquals("com.box.movies", box.launched.get(0));
		assertEquals("com.box.games", box.launched.get(1));
	}

	@Test
	public void appGridStartsABoxAppAndUninstallsAUserApp() throws Exception {
		AppsHelperActivity apps = Robolectric.buildActivity(AppsHelperActivity.class).setup().get();
		GridView grid = (GridView) apps.findViewById(R.id.apps_grid);
		waitFor(() -> grid.getAdapter().getCount() == 3);
		int movies = 0;
		while (!"Movies".equals(((AppInfo) grid.getAdapter().getItem(movies)).label)) {
			movies++;
		}
		// Movies is a user app (type 0) on the box; confirming the long-click dialog must finish
		// the screen and send its uninstall frame.
		grid.getOnItemLongClickListener().onItemLongClick(grid, null, movies, movies);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(apps.isFinishing());
		assertNotNull(box.await("UNINSTALLAPPEVNET\r\ncom.box.movies", 5000));

		AppsHelperActivity again = Robolectric.buildActivity(AppsHelperActivity.class).setup().get();
		GridView left = (GridView) again.findViewById(R.id.apps_grid);
		// After the uninstall the box lists only Settings and Games, so a fresh grid shows two
		// apps.
		waitFor(() -> left.getAdapter().getCount() == 2);
		left.performItemClick(null, 0, 0);
		waitFor(() -> box.launched.size() == 1);
		assertTrue(again.isFinishing());

		// a link that the box has closed is drained to its end
		box.dropClients();
		Thread drain = new Thread(again::drainSocket);
		drain.start();
		drain.join(5000);
		assertFalse(drain.isAlive());
	}

	@Test
	public void fileAndAppPickerListsAFolderAndStartsABoxApp() throws Exception {
		// The folder is made under the first root FileSearcher reports, which the picker is
		// expected to list.
		File folder = new File((File) FileSearcher.getInstance().getRoots().get(0), "picks");
		folder.mkdirs();
		Files.write(new File(folder, "clip.mp4").toPath(), new byte[] {1});
		ProFileActivity picker = Robolectric.buildActivity(ProFileActivity.class).setup().get();
		screen = picker;
		ListView files = (ListView) picker.findViewById(R.id.lv_file_list);
		waitFor(() -> names(files).contains("picks"));
		files.performItemClick(null, names(files).indexOf("picks"), 0);
		waitFor(() -> names(files).contains("clip.mp4"));

		picker.findViewById(R.id.tv_file_tools).performClick();
		ShadowLooper.idleMainLooper();
		GridView tools = (GridView) picker.findViewById(R.id.gv_tools_grid);
		// The tools grid holds AppInfo items, three like the box's app list; item 0's package is
		// what the box must then launch.
		waitFor(() -> tools.getAdapter().getCount() == 3);
		assertEquals(View.VISIBLE, tools.getVisibility());
		tools.performItemClick(null, 0, 0);
		assertTrue(picker.isFinishing());
		// The services the app started are not run by Robolectric, so each queued intent for
		// MsgPassService is handed to one service instance, which then talks to the box.
		ServiceController<MsgPassService> service = Robolectric.buildService(MsgPassService.class).create();
		for (Intent command; (command = shadowOf(app).getNextStartedService()) != null;) {
			// Intents without a component give null here and are skipped.
			if (MsgPassService.class.getName().equals(command.getComponent() == null ? null : command.getComponent().getClassName())) {
				service.withIntent(command).startCommand(0, 1);
			}
		}
		waitFor(() -> box.launched.size() == 1);
		assertEquals(((AppInfo) tools.getAdapter().getItem(0)).packageName, box.launched.get(0));
	}

	/**
	 * Names are in adapter order, so indexOf gives the position to click.
	 */
	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add(((File) list.getAdapter().getItem(i)).getName());
		}
		return names;
	}
}
