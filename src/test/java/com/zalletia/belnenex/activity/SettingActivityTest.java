/*
 * Drives the settings screen end to end against a TvBox on a free local port. The app's connection
 * is pointed at the box and HeartBeatServer is started so the box's feature list arrives. The NFC
 * and overlay shadows are then set before the screen is built. The test walks rename, About, NFC
 * writing, pen share and reverse control in turn. It checks each step through frames the box
 * recorded, the box's own serverinfo reply, stored preferences or the next started activity. The
 * After method tears down the service and the box that the test itself assigns.
 */
package com.zalletia.belnenex.activity;

import static com.zalletia.belnenex.Wait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zalletia.belnenex.AboutActivity;
import com.zalletia.belnenex.ContextApp;
import com.zalletia.belnenex.HeartBeatServer;
import com.zalletia.belnenex.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

import java.net.Socket;

import app.common.PrefsUtils;
import tvbox.TvBox;

/** The settings screen of the other version against the stand-in box. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
	private TvBox box;
	private ServiceController<HeartBeatServer> heartBeat;

	@After
	public void stop() {
		heartBeat.destroy();
		box.stop();
	}

	@Test
	public void renamesTheBoxOpensItsScreensAndSwitchesPenShareAndReverseControl() throws Exception {
		// Port 0 lets the system pick a free TCP port, which getPort() reads back for both the
		// socket and the app's connection.
		box = new TvBox("Living room", 0);
		ContextApp app = (ContextApp) RuntimeEnvironment.getApplication();
		app.setConnection(new Socket("127.0.0.1", box.getPort()), "127.0.0.1", "Living room", box.getPort());
		heartBeat = Robolectric.buildService(HeartBeatServer.class).create().startCommand(0, 1);
		// The screen is built only after HeartBeatServer has the box's features, since the box's
		// getFeatures reply lists ReverseControl and the control row is checked right after.
		waitFor(() -> app.getServerFeatures() != null);
		// A device with NFC and an enabled adapter is simulated so that the NFC-writing row is
		// shown; its visibility is asserted further down.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
		shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(true);
		ShadowSettings.setCanDrawOverlays(true);
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertEquals(View.VISIBLE, settings.findViewById(R.id.vg_setting_control).getVisibility());

		settings.findViewById(R.id.vg_setting_name).performClick();
		// The rename screen is built from the intent that the name row's click started, so it
		// receives whatever extras the settings screen put in it.
		ModifyNameActivity rename = Robolectric.buildActivity(ModifyNameActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
		TextView name = (TextView) rename.findViewById(R.id.tv_device_name);
		assertEquals("Living room", name.getText().toString());
		((EditText) rename.findViewById(R.id.et_device_name)).setText("  ");
		rename.findViewById(R.id.tv_modify_name_save).performClick();
		((EditText) rename.findViewById(R.id.et_device_name)).setText("Kitchen ");
		rename.findViewById(R.id.tv_modify_name_save).performClick();
		assertNotNull(box.await("serverinfo\r\nname Kitchen", 5000));
		// With a wait of 0 the await still scans the frames once; it does not match
		// "serverinfo\r\nname Kitchen", because the character after the words must be a space, a
		// carriage return or the end.
		assertNull("an empty name is refused", box.await("serverinfo\r\nname ", 0));
		assertEquals("Kitchen", name.getText().toString());
		// A separate connection asks serverinfo with a body not starting "name ", so the box
		// answers "name:<name> version:24 width:1280 height:720"; the prefix shows the box itself
		// now holds the new name.
		try (Socket other = new Socket("127.0.0.1", box.getPort())) {
			other.getOutputStream().write("serverinfo\r\nserverinfo \r\n\r\n".getBytes());
			byte[] reply = new byte[256];
			assertTrue(new String(reply, 0, other.getInputStream().read(reply)).startsWith("name:Kitchen "));
		}
		assertEquals("Kitchen", PreferenceManager.getDefaultSharedPreferences(app).getString("device_name", null));

		settings.findViewById(R.id.vg_setting_about).performClick();
		// getNextStartedActivity removes the intent it returns, so each check reads only the
		// activity started by the click just before it.
		assertEquals(AboutActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		assertEquals(View.VISIBLE, settings.findViewById(R.id.rl_wirte_nfc).getVisibility());
		settings.findViewById(R.id.rl_wirte_nfc).performClick();
		assertEquals(WriteNFCTextActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

		settings.findViewById(R.id.iv_pen_share).performClick();
		// The default of true makes the assertion fail unless pen share actually stored false
		// under "hide".
		assertFalse(PrefsUtils.readBoolean(settings, "hide", true));

		// reverse control starts on the box, then asks for the accessibility service, which is off
		settings.findViewById(R.id.iv_android_control).performClick();
		// Defaults chosen opposite to the expected value here and below prove that the flag was
		// written, not just absent.
		assertTrue(PrefsUtils.readBoolean(settings, "key_belnenex_rx_control_tx", false));
		assertNotNull(box.await("ReverseControl\r\nstart", 5000));
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Idling runs the work that the dialog's negative button posted, which must switch reverse
		// control back off.
		ShadowLooper.idleMainLooper();
		assertFalse(PrefsUtils.readBoolean(settings, "key_belnenex_rx_control_tx", true));
	}
}
