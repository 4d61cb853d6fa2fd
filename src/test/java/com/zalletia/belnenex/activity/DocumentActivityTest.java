/*
 * Drives DocumentActivity against a TvBox listening on loopback. The documents are real files
 * written under FileSearcher's first root, and the list fills from a search that runs off the main
 * thread, so Wait.waitFor pumps the looper until the rows appear. The first test checks the three
 * actions on a row or button: a tap sends Openfile with the encoded path, a long press raises a
 * dialog naming the file, and the HTTP button starts WirelessStorageSettingActivity. The second
 * test creates the screen twice over 8000 files and checks that no file is listed twice.
 */
package com.zalletia.belnenex.activity;

import static com.zalletia.belnenex.Wait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zalletia.belnenex.ContextApp;
import com.zalletia.belnenex.MainActivity;
import com.zalletia.belnenex.R;
import com.zalletia.belnenex.UrlCodec;
import com.zalletia.belnenex.bean.DocumentItem;
import com.zalletia.escreen.util.FileSearcher;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.net.Socket;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

import app.ui.adapter.DocumentAdapter;
import tvbox.TvBox;

/** The documents screen against the stand-in box. */
@RunWith(RobolectricTestRunner.class)
public class DocumentActivityTest {
	/**
	 * Each test assigns this before anything that can fail, because stopBox calls stop on it
	 * without a null check.
	 */
	private TvBox box;

	@After
	public void stopBox() {
		box.stop();
	}

	/**
	 * Lays the list out 4000 pixels tall so that RecyclerView binds view holders for many rows.
	 * findViewHolderForAdapterPosition returns null for a row that was not laid out, so a match
	 * far down the list could still fail. Throws an AssertionError when no item's file has the
	 * given name.
	 */
	private static View row(RecyclerView list, String name) {
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 4000);
		DocumentAdapter adapter = (DocumentAdapter) list.getAdapter();
		for (int i = 0; i < adapter.getItemCount(); i++) {
			DocumentItem item = adapter.getItem(i);
			if (item.getFile().getName().equals(name)) {
				return list.findViewHolderForAdapterPosition(i).itemView;
			}
		}
		throw new AssertionError(name + " is not listed");
	}

	@Test
	public void listsThePhonesDocumentsOpensOneOnTheBoxAndOffersToSaveAnother() throws Exception {
		box = new TvBox("Living room", 0);
		ContextApp app = (ContextApp) RuntimeEnvironment.getApplication();
		// The socket to the box becomes the app's connection, so commands from the screen arrive
		// at box.received.
		app.setConnection(new Socket("127.0.0.1", box.getPort()), "127.0.0.1", box.getPort());
		File folder = new File((File) FileSearcher.getInstance().getRoots().get(0), "papers");
		folder.mkdirs();
		File notes = new File(folder, "notes.txt"), report = new File(folder, "report.pdf");
		Files.write(notes.toPath(), new byte[] {1});
		Files.write(report.toPath(), new byte[] {2});
		Robolectric.buildActivity(MainActivity.class).setup();
		DocumentActivity documents = Robolectric.buildActivity(DocumentActivity.class).setup().get();
		RecyclerView list = (RecyclerView) documents.findViewById(R.id.rv_document);
		// The test waits for at least 2 items rather than exactly 2, because the root may already
		// hold other documents.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 2);

		row(list, "notes.txt").performClick();
		// await returns the first received frame that starts with the prefix, or null if none
		// arrives within 5000 ms, hence the assertNotNull.
		String open = box.await("Openfile", 5000);
		assertNotNull(open);
		// The path in the frame is checked in its UrlCodec-encoded form, not as the raw absolute
		// path.
		assertTrue(open, open.contains(UrlCodec.encodePath(notes.getAbsolutePath())));

		row(list, "report.pdf").performLongClick();
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("report.pdf"));

		documents.findViewById(R.id.tv_enable_http_server).performClick();
		assertEquals(WirelessStorageSettingActivity.class.getName(), shadowOf(documents).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void opensAgainWhileItsSearchRunsAndListsEachDocumentOnce() throws Exception {
		box = new TvBox("Living room", 0);
		File shelves = new File((File) FileSearcher.getInstance().getRoots().get(0), "shelves");
		// Writes 8000 one-byte files, 50 to a folder: i / 50 runs from 0 to 159, giving shelf0
		// through shelf159.
		for (int i = 0; i < 8000; i++) {
			File shelf = new File(shelves, "shelf" + i / 50);
			shelf.mkdirs();
			Files.write(new File(shelf, "page" + i + ".txt").toPath(), new byte[] {1});
		}
		try {
			// The first screen is only created, so its search may still be running when the second
			// screen starts its own search over the same files.
			Robolectric.buildActivity(DocumentActivity.class).create();
			DocumentActivity documents = Robolectric.buildActivity(DocumentActivity.class).setup().get();
			RecyclerView list = (RecyclerView) documents.findViewById(R.id.rv_document);
			// The extra sleep and idle after the count reaches 8000 let late results arrive, so
			// any file added twice would be in the adapter by now.
			waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 8000);
			Thread.sleep(500);
			ShadowLooper.idleMainLooper();
			DocumentAdapter adapter = (DocumentAdapter) list.getAdapter();
			Set<File> listed = new HashSet<>();
			for (int i = 0; i < adapter.getItemCount(); i++) {
				listed.add(adapter.getItem(i).getFile());
			}
			// A set of File values is only as large as the item count when no file appears twice.
			assertEquals(listed.size(), adapter.getItemCount());
		} finally {
			// Deletes every page and shelf even when an assertion fails, so the 8000 files do not
			// remain under the storage root.
			for (File shelf : shelves.listFiles()) {
				for (File page : shelf.listFiles()) {
					page.delete();
				}
				shelf.delete();
			}
		}
	}
}
