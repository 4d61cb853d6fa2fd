/*
 * Hands WriteNFCTextActivity tag-discovered intents whose Tag is backed by a proxy INfcTag, and
 * captures the NdefMessage the screen writes. A 512-byte tag must receive the box's network as a
 * URI record with two package-name records after it. A 160-byte tag must receive only the box's
 * address and one package record. deviceConnected is a static flag, so the After method clears it
 * to keep it from leaking into later tests.
 */
package com.zalletia.belnenex.activity;

import static com.zalletia.belnenex.Wait.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.nfc.INfcTag;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.os.Bundle;
import android.widget.TextView;

import com.zalletia.belnenex.ContextApp;
import com.zalletia.belnenex.MainActivity;
import com.zalletia.belnenex.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Proxy;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import tvbox.TvBox;

/** The NFC screen writes the stand-in box's network, as the box tells it, to tags held to the phone. */
@RunWith(RobolectricTestRunner.class)
public class WriteNFCTextActivityTest {
	private TvBox box;
	private NdefMessage written;

	@After
	public void stop() {
		MainActivity.deviceConnected = false;
		box.stop();
	}

	/** A writable NDEF tag of the given size whose writes land in {@link #written}. */
	private Intent tagHeldToThePhone(int maxSize) {
		// Every INfcTag call lands in this handler: ndefWrite's second argument is kept, methods
		// returning boolean answer true, int methods answer 0 and all others null.
		INfcTag service = (INfcTag) Proxy.newProxyInstance(INfcTag.class.getClassLoader(), new Class<?>[]{INfcTag.class},
				(proxy, method, args) -> {
					if (method.getName().equals("ndefWrite")) {
						written = (NdefMessage) args[1];
					}
					return method.getReturnType() == boolean.class ? Boolean.TRUE
							: method.getReturnType() == int.class ? 0 : null;
				});
		Bundle extras = new Bundle();
		extras.putInt(Ndef.EXTRA_NDEF_MAXLENGTH, maxSize);
		extras.putInt(Ndef.EXTRA_NDEF_CARDSTATE, Ndef.NDEF_MODE_READ_WRITE);
		extras.putInt(Ndef.EXTRA_NDEF_TYPE, Ndef.TYPE_2);
		// Technology id 6 with its extras (maximum size, read-write state, type 2) is what
		// Ndef.get reads to treat the tag as a writable NDEF tag of that size.
		Tag tag = new Tag(new byte[]{1, 2, 3, 4}, new int[]{6 /* NDEF */}, new Bundle[]{extras}, 1, 0, service);
		// Robolectric's connect() does not tell the tag, which the real one does
		tag.setConnectedTechnology(6);
		return new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag);
	}

	private String uri(NdefMessage message) {
		byte[] payload = message.getRecords()[0].getPayload();
		assertEquals(0x04, payload[0]);
		return new String(payload, 1, payload.length - 1, StandardCharsets.UTF_8);
	}

	@Test
	public void writesTheBoxNetworkToALargeTagAndOnlyTheBoxAddressToASmallOne() throws Exception {
		box = new TvBox("Hall", 0);
		ContextApp app = (ContextApp) RuntimeEnvironment.getApplication();
		app.setConnection(new Socket("127.0.0.1", box.getPort()), "127.0.0.1", box.getPort());
		MainActivity.deviceConnected = true;
		ActivityController<WriteNFCTextActivity> controller = Robolectric.buildActivity(WriteNFCTextActivity.class).setup();
		WriteNFCTextActivity screen = controller.get();

		// held again until the box has answered, as the screen's toast asks
		waitFor(() -> {
			// Each pass hands the screen a fresh tag, because it writes only once the box's
			// NetworkInfo reply has come back.
			controller.newIntent(tagHeldToThePhone(512));
			return written != null;
		});
		assertEquals("mirrorcast.example/#/ssid=BelneNex-Hall&i=127.0.0.1&password=&isAp=false", uri(written));
		assertEquals(Arrays.asList("com.belnenex.clientv2", "com.zalletia.belnenex"), Arrays.asList(
				new String(written.getRecords()[1].getPayload()), new String(written.getRecords()[2].getPayload())));
		assertEquals(screen.getString(R.string.tv_write_tag_success),
				((TextView) screen.findViewById(R.id.tv_nfc_wirte_title)).getText().toString());

		// No wait here: the smaller write must happen during newIntent itself, replacing the
		// message the first tag left in written.
		controller.newIntent(tagHeldToThePhone(160));
		assertEquals("mirrorcast.example/#/i=127.0.0.1", uri(written));
		assertEquals("com.zalletia.belnenex", new String(written.getRecords()[1].getPayload()));
	}
}
