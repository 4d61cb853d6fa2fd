/*
 * Exercises the online media screens in the zh-rCN locale: the site portal with its user sites and
 * pages, the in-app browser sending a page's video to a TvBox, bookmarks, the radio list, and the
 * data-file and app update checks. The update tests start a SimpleWebServer over stubs/updates,
 * and stopServer stops it after every test. Tests that talk to a box create their own TvBox and
 * WebServer and release them in finally. Much of the timing rests on idling the main looper, plus
 * a fixed one-second wait in dialogAfterCheck.
 */
package com.zalletia.belnenex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static com.zalletia.belnenex.Wait.waitFor;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalletia.common.WebVideoItem;
import com.zalletia.ecloudbrowser.BookmarkFragment;
import com.zalletia.ecloudbrowser.EcloudBrowserActivity;
import com.zalletia.ecloudbrowser.FLyPlayMainActivity;
import com.zalletia.ecloudbrowser.OnlineVideoFragment;
import com.zalletia.ecloudbrowser.addBookMarkDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Method;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import fi.iki.elonen.SimpleWebServer;
import tvbox.TvBox;

/** The online media portal, the browser and bookmarks, and both updates against the stand-in update server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class OnlineMediaTest {
	/**
	 * Preferences written through this application, such as the data version, are read back by
	 * later assertions in the same test.
	 */
	private final ContextApp app = (ContextApp) RuntimeEnvironment.getApplication();
	private SimpleWebServer updates;

	@After
	public void stopServer() {
		// Null when the test never started the server, as in the tests that use no updates.
		if (updates != null) {
			updates.stop();
		}
	}

	/** The stand-in update server: serves stubs/updates where the settings point the update URLs. */
	private void startUpdateServer() throws Exception {
		// Bound to a fixed port, so only one server can run at a time, which is why stopServer
		// must free it after each test.
		updates = new SimpleWebServer("127.0.0.1", 17080, new File("stubs/updates"), true);
		updates.start();
	}


	/** Lets a background check run out, then tells whether it brought a dialog. */
	private static AlertDialog dialogAfterCheck() throws Exception {
		// The check runs in the background, so this sleeps one second and then idles the main
		// looper so any dialog it posts gets shown.
		Thread.sleep(1000);
		ShadowLooper.idleMainLooper();
		// Null means no alert dialog was shown so far in this test.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static List<String> sites(Activity portal) {
		GridView grid = (GridView) portal.findViewById(R.id.sites_gridview);
		List<String> names = new ArrayList<>();
		// An adapter that is not set yet yields an empty list instead of failing.
		for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
			Object item = grid.getAdapter().getItem(i);
			// Only WebVideoItem entries are named; any other item in the grid is skipped.
			if (item instanceof WebVideoItem) {
				names.add(((WebVideoItem) item).getName());
			}
		}
		return names;
	}

	@Test
	public void dataFileUpdateReplacesTheListsAndAnUnreachableServerLeavesThem() throws Exception {
		FLyPlayMainActivity portal = Robolectric.buildActivity(FLyPlayMainActivity.class).setup().get();
		// With no update server running, the check must fail quietly and keep the built-in site
		// list.
		assertNull(dialogAfterCheck());
		assertTrue(sites(portal).contains("iQiyi"));

		startUpdateServer();
		portal = Robolectric.buildActivity(FLyPlayMainActivity.class).setup().get();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// Accepting the offered data file starts the download that replaces the lists.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		FLyPlayMainActivity updated = portal;
		// Done when the stored version is 5 and the grid holds a site from the downloaded file.
		waitFor(() -> "5".equals(PreferenceManager.getDefaultSharedPreferences(app).getString("version", null))
				&& sites(updated).contains("Ku6"));
		// A site from the built-in list must be gone, showing the download replaced the lists
		// rather than adding to them.
		assertTrue(!sites(updated).contains("iQiyi"));
	}

	@Test
	public void appUpdateOffersANewerVersionFetchesItAndAsksToInstallIt() throws Exception {
		startUpdateServer();
		String url = System.getProperty("belnenex.update.url");
		// Pointing the check at /same/update.xml is expected to offer nothing; the URL is restored
		// in finally so the next check uses the original.
		System.setProperty("belnenex.update.url", url.replace("/update.xml", "/same/update.xml"));
		try {
			// The finder is closed at once; only the update check it starts matters here.
			Robolectric.buildActivity(FindDeviceActivity.class, new Intent("com.zalletia.IP_VIEW")).setup().get().finish();
			assertNull(dialogAfterCheck());
		} finally {
			System.setProperty("belnenex.update.url", url);
		}

		// External storage is mounted before the second check, since the downloaded package is
		// written under it.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		FindDeviceActivity finder = Robolectric.buildActivity(FindDeviceActivity.class, new Intent("com.zalletia.IP_VIEW")).setup().get();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// The title is the soft_update_title string, a space, then the offered version 1.1.
		assertEquals(app.getString(R.string.soft_update_title) + " 1.1", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Accepting the update downloads the package and then starts the install screen, so the
		// test waits for that start.
		waitFor(() -> shadowOf(finder).peekNextStartedActivity() != null);
		Intent install = shadowOf(finder).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(Environment.getExternalStorageDirectory(), "download/belnenex.apk");
		// The saved package must match the served one byte for byte.
		assertArrayEquals(Files.readAllBytes(new File("stubs/updates/belnenex.apk").toPath()), Files.readAllBytes(apk.toPath()));
		finder.finish();
	}

	/**
	 * Returns the first attached fragment of the given type; a missing one fails the test with an
	 * AssertionError naming the type.
	 */
	private static Fragment fragment(FragmentActivity activity, Class<?> type) {
		for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(fragment)) {
				return fragment;
			}
		}
		// getSimpleName keeps the failure message short, as in no BookmarkFragment.
		throw new AssertionError("no " + type.getSimpleName());
	}

	/** Fills addBookMarkDialog, opened by the intent that a screen started, and saves. */
	private static void saveInDialog(Intent intent, String title, String url) {
		// Built from the intent the caller's screen started, so the dialog receives the same
		// extras it would get on a device.
		Activity dialog = Robolectric.buildActivity(addBookMarkDialog.class, intent).setup().get();
		((EditText) dialog.findViewById(R.id.title)).setText(title);
		((EditText) dialog.findViewById(R.id.address)).setText(url);
		dialog.findViewById(R.id.OK).performClick();
		// Saving must close the dialog; a dialog still open means the entry was not accepted.
		assertTrue(dialog.isFinishing());
	}

	@Test
	public void portalShowsTheSitesAddsAndDeletesAUserSiteAndSwitchesPages() throws Exception {
		ActivityController<FLyPlayMainActivity> controller = Robolectric.buildActivity(FLyPlayMainActivity.class).setup();
		FLyPlayMainActivity portal = controller.get();
		// One second of looper time lets the portal load its site lists before the grid is read.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertTrue(sites(portal).containsAll(Arrays.asList("iQiyi", "Youku")));
		GridView grid = (GridView) portal.findViewById(R.id.sites_gridview);
		// The view for the grid's last position is created and clicked, and that click starts the
		// add dialog.
		grid.getAdapter().getView(grid.getAdapter().getCount() - 1, null, grid).performClick();
		saveInDialog(shadowOf(portal).getNextStartedActivity(), "My site", "http://my.site.example");
		// Pausing and resuming the portal makes it show the site saved in the dialog.
		controller.pause().resume();
		assertTrue(sites(portal).contains("My site"));

		grid.getAdapter().getView(0, null, grid).performClick();
		assertEquals("http://www.iqiyi.com", shadowOf(portal).getNextStartedActivity().getStringExtra("URL"));
		int mine = sites(portal).indexOf("My site");
		// The view is fetched again after the long press; the delete control must then be visible
		// on it.
		grid.getAdapter().getView(mine, null, grid).performLongClick();
		View delete = grid.getAdapter().getView(mine, null, grid).findViewById(R.id.site_delete);
		assertEquals(View.VISIBLE, delete.getVisibility());
		delete.performClick();
		assertTrue(!sites(portal).contains("My site"));

		ViewPager pager = (ViewPager) portal.findViewById(R.id.pager);
		portal.findViewById(R.id.online_games).performClick();
		// The games tab moves the pager to page 1 and the bookmark tab to page 2.
		assertEquals(1, pager.getCurrentItem());
		portal.findViewById(R.id.online_bookmark).performClick();
		assertEquals(2, pager.getCurrentItem());
	}

	@Test
	public void browserSendsThePagesVideoToTheBoxAndItsBookmarkIsListedAndDeleted() throws Exception {
		TvBox box = new TvBox("Living room", 0);
		WebServer web = Robolectric.buildService(WebServer.class).create().get();
		try {
			app.setConnection(new Socket("127.0.0.1", box.getPort()), "127.0.0.1", box.getPort());
			Environment.getExternalStorageDirectory().mkdirs();
			// The temporary site folder sits under external storage, and its absolute path joined
			// to the WebServer's port forms the page URL.
			File site = Files.createTempDirectory(Environment.getExternalStorageDirectory().toPath(), "site").toFile();
			Files.write(new File(site, "clip.mp4").toPath(), new byte[] {1, 2, 3});
			// The page file itself is never written; only clip.mp4 exists, and the test checks
			// only the URL the browser was asked to load.
			String page = "http://127.0.0.1:" + web.server.getPort() + site.getPath() + "/page.html";
			ActivityController<EcloudBrowserActivity> opened = Robolectric.buildActivity(EcloudBrowserActivity.class,
					new Intent().putExtra("URL", page)).setup();
			EcloudBrowserActivity browser = opened.get();
			WebView view = (WebView) browser.findViewById(R.id.openNetworkWebView);
			assertEquals(page, shadowOf(view).getLastLoadedUrl());
			// Without setCanGoBack the shadow reports no history, and the back button would not
			// call goBack.
			shadowOf(view).setCanGoBack(true);
			browser.findViewById(R.id.web_prev).performClick();
			assertEquals(1, shadowOf(view).getGoBackInvocations());

			// the page's script reports its video, as the injected script calls it
			Object script = shadowOf(view).getJavascriptInterface("local_obj");
			// local_obj is the interface the browser registered, and showSource is called by
			// reflection just as the page's script would call it.
			Method showSource = script.getClass().getMethod("showSource", String.class, String.class);
			showSource.setAccessible(true);
			showSource.invoke(script, site.getPath() + "/clip.mp4", "Clip");
			ShadowLooper.idleMainLooper();
			String sent = box.await("OpenNetWorkFile", 5000);
			// Only the start and end of the frame are fixed; the served address in the middle is
			// left unchecked.
			assertTrue(sent, sent.startsWith("OpenNetWorkFile\r\nOpen ") && sent.endsWith(" video/*\r\nTitle Clip"));
			// The browser also opens the video remote, marked with the online_video extra.
			assertTrue(shadowOf(browser).getNextStartedActivity().getBooleanExtra("online_video", false));
			// Volume up in the browser is forwarded to the box as KEYEVENT 24.
			browser.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, null);
			assertEquals("KEYEVENT\r\n24", box.await("KEYEVENT", 5000));

			browser.findViewById(R.id.web_bookmark).performClick();
			saveInDialog(shadowOf(browser).getNextStartedActivity(), "The page", page);
			// A new portal is built so its bookmark page reads the bookmark just saved.
			FLyPlayMainActivity portal = Robolectric.buildActivity(FLyPlayMainActivity.class).setup().get();
			portal.findViewById(R.id.online_bookmark).performClick();
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
			BookmarkFragment bookmarks = (BookmarkFragment) fragment(portal, BookmarkFragment.class);
			ListView list = (ListView) bookmarks.getView().findViewById(R.id.list);
			assertEquals(1, list.getAdapter().getCount());
			// The menu item with id 0, pointing at list position 0, is expected to delete the only
			// bookmark.
			bookmarks.onContextItemSelected(new RoboMenuItem(0) {
				@Override
				public ContextMenu.ContextMenuInfo getMenuInfo() {
					return new AdapterView.AdapterContextMenuInfo(null, 0, 0);
				}
			});
			assertEquals(0, list.getAdapter().getCount());

			// paused and resumed within a poll, it still asks the box once a second
			box.received.clear();
			// The frames are cleared first, so only polls after this pause and resume are counted.
			opened.pause().resume();
			// Over 4500 ms of idled looper time exactly three getCurrentPos frames are expected.
			ShadowLooper.idleMainLooper(4500, TimeUnit.MILLISECONDS);
			assertEquals(3, box.received.stream().filter(frame -> frame.startsWith("MediaControl\r\ngetCurrentPos")).count());

			// The home button must close the browser.
			browser.findViewById(R.id.web_home).performClick();
			assertTrue(browser.isFinishing());
		} finally {
			web.onDestroy();
			box.stop();
		}
	}

	@Test
	public void radioItemPlaysOnTheBoxThroughTheMusicRemote() throws Exception {
		TvBox box = new TvBox("Living room", 0);
		try {
			app.setConnection(new Socket("127.0.0.1", box.getPort()), "127.0.0.1", box.getPort());
			FLyPlayMainActivity portal = Robolectric.buildActivity(FLyPlayMainActivity.class).setup().get();
			// the portal keeps its radio page hidden (showFm): it is added as the pager would add it
			OnlineVideoFragment radio = new OnlineVideoFragment();
			// commitNow attaches the fragment synchronously, so its view and list exist on the
			// next line.
			portal.getSupportFragmentManager().beginTransaction().add(android.R.id.content, radio).commitNow();
			ListView list = (ListView) radio.getView().findViewById(R.id.list);
			list.performItemClick(null, 0, 0);
			// After the first click, goBack is expected to return false.
			assertTrue(!radio.goBack());
			// Two more clicks at position 0 are needed before the box receives the radio station.
			list.performItemClick(null, 0, 0);
			list.performItemClick(null, 0, 0);
			assertTrue(box.await("OpenNetWorkFile", 5000).endsWith(" radio/*\r\nTitle Sample station"));
			// The music remote is built from the intent the portal started, and for radio it hides
			// the next button.
			RemotePlayer player = Robolectric.buildActivity(RemotePlayer.class, shadowOf(portal).getNextStartedActivity()).setup().get();
			assertEquals(View.GONE, player.findViewById(R.id.next).getVisibility());
			// The current time leaving 00:00 shows the box's position replies reach the music
			// remote for a stream.
			waitFor(() -> !((TextView) player.findViewById(R.id.time_current)).getText().toString().equals("00:00"));
			player.finish();
		} finally {
			box.stop();
		}
	}
}
