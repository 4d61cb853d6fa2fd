package com.zalletia.belnenex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.GridView;

import com.zalletia.common.WebVideoItem;
import com.zalletia.ecloudbrowser.FLyPlayMainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import fi.iki.elonen.SimpleWebServer;

/** The online media portal, the browser and bookmarks, and both updates against the stand-in update server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class OnlineMediaTest {
	private final ContextApp app = (ContextApp) RuntimeEnvironment.getApplication();
	private SimpleWebServer updates;

	@After
	public void stopServer() {
		if (updates != null) {
			updates.stop();
		}
	}

	/** The stand-in update server: serves stubs/updates where the settings point the update URLs. */
	private void startUpdateServer() throws Exception {
		updates = new SimpleWebServer("127.0.0.1", 17080, new File("stubs/updates"), true);
		updates.start();
	}

	private static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			ShadowLooper.idleMainLooper();
			Thread.sleep(50);
		}
	}

	/** Lets a background check run out, then tells whether it brought a dialog. */
	private static AlertDialog dialogAfterCheck() throws Exception {
		Thread.sleep(1000);
		ShadowLooper.idleMainLooper();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static List<String> sites(Activity portal) {
		GridView grid = (GridView) portal.findViewById(R.id.sites_gridview);
		List<String> names = new ArrayList<>();
		for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
			Object item = grid.getAdapter().getItem(i);
			if (item instanceof WebVideoItem) {
				names.add(((WebVideoItem) item).getName());
			}
		}
		return names;
	}

	@Test
	public void dataFileUpdateReplacesTheListsAndAnUnreachableServerLeavesThem() throws Exception {
		FLyPlayMainActivity portal = Robolectric.buildActivity(FLyPlayMainActivity.class).setup().get();
		assertNull(dialogAfterCheck());
		assertTrue(sites(portal).contains("iQiyi"));

		startUpdateServer();
		portal = Robolectric.buildActivity(FLyPlayMainActivity.class).setup().get();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		FLyPlayMainActivity updated = portal;
		waitFor(() -> "5".equals(PreferenceManager.getDefaultSharedPreferences(app).getString("version", null))
				&& sites(updated).contains("Ku6"));
		assertTrue(!sites(updated).contains("iQiyi"));
	}

	@Test
	public void appUpdateOffersANewerVersionFetchesItAndAsksToInstallIt() throws Exception {
		startUpdateServer();
		String url = System.getProperty("belnenex.update.url");
		System.setProperty("belnenex.update.url", url.replace("/update.xml", "/same/update.xml"));
		try {
			Robolectric.buildActivity(FindDeviceActivity.class, new Intent("com.zalletia.IP_VIEW")).setup().get().finish();
			assertNull(dialogAfterCheck());
		} finally {
			System.setProperty("belnenex.update.url", url);
		}

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		FindDeviceActivity finder = Robolectric.buildActivity(FindDeviceActivity.class, new Intent("com.zalletia.IP_VIEW")).setup().get();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals(app.getString(R.string.soft_update_title) + " 1.1", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> shadowOf(finder).peekNextStartedActivity() != null);
		Intent install = shadowOf(finder).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(Environment.getExternalStorageDirectory(), "download/belnenex.apk");
		assertArrayEquals(Files.readAllBytes(new File("stubs/updates/belnenex.apk").toPath()), Files.readAllBytes(apk.toPath()));
		finder.finish();
	}
}
