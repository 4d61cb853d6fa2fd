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

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private final List<Activity> opened = new ArrayList<>();

	/** Finishes the screens, so that no device search outlives its test. */
	@After
	public void finishScreens() {
		for (Activity activity : opened) {
			activity.finish();
		}
	}

	/** Opens the screen an intent names, as Android would. */
	private Activity open(Intent intent) throws Exception {
		assertNotNull("no screen was started", intent);
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(type, intent).setup().get();
		opened.add(activity);
		return activity;
	}

	private Activity openFromTile(Activity main, int tile) throws Exception {
		main.findViewById(tile).performClick();
		return open(shadowOf(main).getNextStartedActivity());
	}

	private static int position(ListView list, String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (((File) list.getAdapter().getItem(i)).getName().equals(name)) {
				return i;
			}
		}
		throw new AssertionError(name + " is not listed");
	}

	@Test
	public void launcherOpensMainAndEachScreenItLeadsTo() throws Exception {
		File storage = (File) FileSearcher.getInstance().getRoots().get(0);
		storage.mkdirs();
		for (String name : new String[] {"photo.jpg", "clip.mp4", "song.mp3"}) {
			new FileOutputStream(new File(storage, name)).close();
		}
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		MainActivity main = (MainActivity) open(launch);
		ShadowLooper.idleMainLooper();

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
			assertEquals(file[0], ((ContextApp) main.getApplication()).getCurrentFile().getName());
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
		assertEquals(".#", ((File) files.getAdapter().getItem(0)).getName());

		main.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		ShadowLooper.idleMainLooper();
		position(files, "empty");
		assertTrue(!main.isFinishing());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertTrue(!main.isFinishing());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertTrue(main.isFinishing());
	}
}
