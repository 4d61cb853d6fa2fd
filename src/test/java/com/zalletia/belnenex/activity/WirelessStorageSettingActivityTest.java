/*
 * Turns wireless storage on and off through its toggle and checks the file server behind it with
 * real HTTP requests. While it is on, the address text followed by a file's absolute path must
 * return that file's bytes. Once it is off, opening the same URL must fail. Last, a FINISH_CAST
 * event posted on the default EventBus must finish the screen.
 */
package com.zalletia.belnenex.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.zalletia.belnenex.R;
import com.zalletia.belnenex.bean.EventCollections;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

/** The other version's base layer at work through its wireless storage screen. */
@RunWith(RobolectricTestRunner.class)
public class WirelessStorageSettingActivityTest {

	@Test
	public void switchStartsTheFileServerWhoseAddressAnswersAndSwitchingOffStopsIt() throws Exception {
		WirelessStorageSettingActivity screen = Robolectric.buildActivity(WirelessStorageSettingActivity.class).setup().get();
		TextView address = (TextView) screen.findViewById(R.id.tv_wireless_storage_ip);
		TextView toggle = (TextView) screen.findViewById(R.id.tv_wireless_storage_enable);
		// Before any click the address is hidden and the toggle offers to enable storage.
		assertEquals(View.INVISIBLE, address.getVisibility());
		assertEquals(screen.getString(R.string.document_storage_enable), toggle.getText().toString());

		toggle.performClick();
		assertEquals(screen.getString(R.string.document_storage_disable), toggle.getText().toString());
		// File.createTempFile throws when its directory does not exist, so the external storage
		// directory is created first.
		Environment.getExternalStorageDirectory().mkdirs();
		File file = File.createTempFile("notes", ".txt", Environment.getExternalStorageDirectory());
		byte[] bytes = {4, 5, 6};
		Files.write(file.toPath(), bytes);
		// The address text serves as the URL prefix, with the file's absolute path appended
		// directly after it.
		URL url = new URL(address.getText() + file.getAbsolutePath());
		try (InputStream in = url.openStream()) {
			assertArrayEquals(bytes, in.readAllBytes());
		}

		toggle.performClick();
		assertEquals(View.INVISIBLE, address.getVisibility());
		try (InputStream in = url.openStream()) {
			// If the stream opens, this AssertionError is not an IOException, so it passes the
			// catch below and fails the test.
			throw new AssertionError("the file server still answers");
		} catch (IOException expected) {
			// stopped
		}

		EventBus.getDefault().post(new EventCollections.FinishActivityEvent(EventCollections.FinishActivityEvent.FINISH_CAST));
		// Idling the main looper runs any work the event left queued there before isFinishing is
		// checked.
		ShadowLooper.idleMainLooper();
		assertTrue(screen.isFinishing());
	}
}
