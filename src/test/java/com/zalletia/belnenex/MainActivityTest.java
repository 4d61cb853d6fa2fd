/*
 * Tests MainActivity's screen: the launch path, the screen each tile opens, file clicks that open
 * a viewer and make the box show the file, kind tabs that filter files, photo folders that start
 * the cache service, and back navigation. open() builds whatever activity an intent names and
 * records it, so finishScreens can close every screen. shown() keeps idling the main looper until
 * an adapter lists the wanted names.
 */
package com.zalletia.belnenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import com.zalletia.belnenex.tvremote.NewRemoteMainActivity;
import com.zalletia.belnenex.tvremote.RemoteMainActivity;
import com.zalletia.ecloudbrowser.FLyPlayMainActivity;
import com.zalletia.escreen.util.FileSearcher;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import tvbox.TvBox;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private final List<Activity> opened = new ArrayList<>();
	private TvBox box;

	/** Finishes the screens, so that no device search outlives its test. */
	@After
	public void finishScreens() {
		for (Activity activity : opened) {
			activity.finish();
		}
		if (box != null) {
			box.stop();
		}
	}

	/** Runs the main looper until the list shows the files, for at most 20 s. */
	private static List<File> shown(AdapterView<?> view, String... names) throws Exception {
		// Polls every 50 ms and idles the main looper each pass, since the adapters fill in later.
		// The whole list is returned as soon as every name is present, so extra files never fail
		// it; with no names it returns at once.
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(50)) {
			ShadowLooper.idleMainLooper();
			List<File> files = new ArrayList<>();
			for (int i = 0; i < view.getAdapter().getCount(); i++) {
				files.add((File) view.getAdapter().getItem(i));
			}
			List<String> found = new ArrayList<>();
			for (File file : files) {
				found.add(file.getName());
			}
			if (found.containsAll(Arrays.asList(names))) {
				return files;
			}
		}
		throw new AssertionError(Arrays.toString(names) + " are not shown");
	}

	/** Each file of the list is of the kind the tab shows. */
	private static void allOfKind(List<File> files, String kind) {
		for (File file : files) {
			// The kind is matched as a MIME prefix from the file name, e.g. "song.mp3" must map to
			// "audio/...".
			assertTrue(file + " is no " + kind, MimeTypes.getMimeType(file.getName()).startsWith(kind));
		}
	}

	/** Opens the screen an intent names, as Android would. */
	private Activity open(Intent intent) throws Exception {
		assertNotNull("no screen was started", intent);
		// A null component throws NullPointerException; a class that is not an Activity makes
		// asSubclass throw ClassCastException.
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(type, intent).setup().get();
		opened.add(activity);
		return activity;
	}

	private Activity openFromTile(Activity main, int tile) throws Exception {
		main.findViewById(tile).performClick();
		// If the click starts nothing, the popped intent is null and open's assertion fails.
		return open(shadowOf(main).getNextStartedActivity());
	}

	private static int position(ListView list, String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Returns the first match. Each item must be a File, or the cast throws.
			if (((File) list.getAdapter().getItem(i)).getName().equals(name)) {
				return i;
			}
		}
		throw new AssertionError(name + " is not listed");
	}

	@Test
	public void launcherOpensMainAndEachScreenItLeadsTo() throws Exception {
		// The first root of FileSearcher stands as phone storage; the three files are empty.
		File storage = (File) FileSearcher.getInstance().getRoots().get(0);
		storage.mkdirs();
		for (String name : new String[] {"photo.jpg", "clip.mp4", "song.mp3"}) {
			new FileOutputStream(new File(storage, name)).close();
		}
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		MainActivity main = (MainActivity) open(launch);
		ShadowLooper.idleMainLooper();
		// The box and connection are set after MainActivity is open, so the finder checked next
		// comes from the launch itself.
		box = new TvBox("Living room", 0);
		((ContextApp) main.getApplication()).setConnection(new Socket("127.0.0.1", box.getPort()), "127.0.0.1", box.getPort());

		// Without a saved device the finder opens first.
		assertTrue(open(shadowOf(main).getNextStartedActivity()) instanceof FindDeviceActivity);
		assertTrue(main.findViewById(R.id.layout_directory).isSelected());
		assertEquals(View.VISIBLE, main.findViewById(R.id.layout_mirror_tv).getVisibility());

		assertTrue(openFromTile(main, R.id.layout_mirror_tv) instanceof RemoteMainActivity);
		assertTrue(openFromTile(main, R.id.layout_key_mouse) instanceof NewRemoteMainActivity);
		assertTrue(openFromTile(main, R.id.layout_emylive) instanceof FLyPlayMainActivity);
		assertTrue(openFromTile(main, R.id.ll_devicelist) instanceof FindDeviceActivity);
		assertTrue(openFromTile(main, R.id.ll_file_share) instanceof UploadActivity);
		Activity settings = openFromTile(main, R.id.ll_setting);
		assertTrue(openFromTile(settings, R.id.settings_about) instanceof AboutActivity);

		ListView files = (ListView) main.findViewById(R.id.file_list);
		String[][] opens = {{"photo.jpg", ImageControl.class.getName()}, {"clip.mp4", VideoPlayerActivity.class.getName()},
				{"song.mp3", RemotePlayer.class.getName()}};
		for (String[] file : opens) {
			files.performItemClick(null, position(files, file[0]), 0);
			Activity screen = open(shadowOf(main).getNextStartedActivity());
			assertEquals(file[1], screen.getClass().getName());
			// Clicking a file also sets it as the app's current file.
			assertEquals(file[0], ((ContextApp) main.getApplication()).getCurrentFile().getName());
			ShadowLooper.idleMainLooper();
			// Waits up to 100 × 50 ms = 5 s for the box to report the file as showing.
			for (int i = 0; i < 100 && (box.showing == null || !box.showing.endsWith(file[0])); i++) {
				Thread.sleep(50);
			}
			assertTrue(file[0] + " did not reach the box", box.showing.endsWith(file[0]));
		}
	}

	@Test
	public void kindTabsListTheirFilesAndThePhotoFoldersCacheForTheBox() throws Exception {
		File storage = (File) FileSearcher.getInstance().getRoots().get(0);
		File trip = new File(storage, "trip");
		File docs = new File(storage, "docs");
		trip.mkdirs();
		docs.mkdirs();
		for (File file : new File[] {new File(trip, "p1.jpg"), new File(trip, "p2.jpg"), new File(docs, "note.txt"),
				new File(storage, "tune.mp3"), new File(storage, "film.mp4")}) {
			Files.write(file.toPath(), new byte[] {1, 2, 3});
		}
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		opened.add(main);
		ListView list = (ListView) main.findViewById(R.id.file_list);
		GridView grid = (GridView) main.findViewById(R.id.gridview);

		main.findViewById(R.id.layout_audio).performClick();
		allOfKind(shown(list, "tune.mp3"), "audio/");
		main.findViewById(R.id.layout_video).performClick();
		allOfKind(shown(list, "film.mp4"), "video/");
		main.findViewById(R.id.layout_document).performClick();
		for (File document : shown(list, "note.txt")) {
			// The document tab lists no image, audio or video file.
			assertTrue(document + " is no document", !MimeTypes.getMimeType(document.getName()).matches("(image|audio|video)/.*"));
		}
		assertEquals(View.VISIBLE, list.getVisibility());

		main.findViewById(R.id.layout_image).performClick();
		List<File> folders = shown(grid, "trip");
		assertEquals(View.VISIBLE, grid.getVisibility());
		assertEquals(View.GONE, list.getVisibility());
		// Clicking the folder replaces the folder grid with its two photos; back restores the
		// folders.
		grid.performItemClick(null, folders.indexOf(trip), 0);
		assertEquals(2, shown(grid, "p1.jpg", "p2.jpg").size());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		shown(grid, "trip");

		// opening the folder asked the cache service for the box's copies of its photos
		Intent cache = shadowOf(main.getApplication()).getNextStartedService();
		// Skips every started service until the cache request for the trip folder. If it never
		// comes, the intent turns null and the loop throws.
		while (!"com.zalletia.belnenex.intent.CACHE_480X320".equals(cache.getAction()) || !trip.getPath().equals(cache.getStringExtra("dir"))) {
			cache = shadowOf(main.getApplication()).getNextStartedService();
		}
		Robolectric.buildService(ImageCacheService.class, cache).create().startCommand(0, 1);
		// cacheRoot is a private static field, so it is read by reflection with null as owner.
		Field root = ThumbnailCache.class.getDeclaredField("cacheRoot");
		root.setAccessible(true);
		String cacheRoot = (String) root.get(null);
		for (String name : new String[] {"p1.jpg", "p2.jpg"}) {
			// The copy's name is the photo's path below cacheRoot with "/" turned into "$". For
			// example, root /r and photo /r/s/trip/p1.jpg give
			// /r/.esharecache/720p/$s$trip$p1.jpg.
			File copy = new File(cacheRoot + "/.esharecache/720p/" + new File(trip, name).getPath().replace(cacheRoot, "").replace("/", "$"));
			// The service writes in the background, so each copy is awaited for up to 5 s.
			for (int i = 0; i < 100 && !copy.exists(); i++) {
				Thread.sleep(50);
			}
			assertTrue(copy + " is missing", copy.exists());
		}
	}

	@Test
	public void backLeavesSubfoldersFirstAndExitsOnASecondPress() throws Exception {
		File folder = new File((File) FileSearcher.getInstance().getRoots().get(0), "empty");
		folder.mkdirs();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		ListView files = (ListView) main.findViewById(R.id.file_list);
		files.performItemClick(null, position(files, "empty"), 0);
		ShadowLooper.idleMainLooper();
		// Inside the folder, the list's first entry is named ".#".
		assertEquals(".#", ((File) files.getAdapter().getItem(0)).getName());

		// The first back leaves the subfolder: "empty" is listed again and the screen stays.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		ShadowLooper.idleMainLooper();
		position(files, "empty");
		assertTrue(!main.isFinishing());
		// At the root, the first back only keeps the screen and the second finishes it.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertTrue(!main.isFinishing());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertTrue(main.isFinishing());
	}
}
