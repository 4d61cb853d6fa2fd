/*
 * Checks that PhotoActivity and ImageActivity page an album's photos on a TvBox reached over
 * loopback. Two one-byte photos are written to one folder, with the older one a minute earlier, so
 * the album lists them newest first. Tapping the older photo starts ImageActivity, which opens
 * that photo on the box along with its neighbour. The test then checks rotate, the slideshow and
 * its wrap, and close, counting Openfile frames as the slideshow advances.
 */
package com.zalletia.belnenex.activity;

import static com.zalletia.belnenex.Wait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zalletia.belnenex.ContextApp;
import com.zalletia.belnenex.R;
import com.zalletia.belnenex.UrlCodec;
import com.zalletia.escreen.util.FileSearcher;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.net.Socket;
import java.nio.file.Files;
import java.time.Duration;

import tvbox.TvBox;

/** An album's photos, paged through on the stand-in box from the photo screen. */
@RunWith(RobolectricTestRunner.class)
public class PhotoActivityTest {
	private TvBox box;

	@After
	public void stop() {
		box.stop();
	}

	/**
	 * Lays the list out at 480x800 so that the row at the given position has a bound view holder;
	 * a position beyond what fits would return null here.
	 */
	private static View row(RecyclerView list, int position) {
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		return list.findViewHolderForAdapterPosition(position).itemView;
	}

	/**
	 * Counts every Openfile frame received so far, so the count only grows unless received is
	 * cleared.
	 */
	private long photosShown() {
		return box.received.stream().filter(frame -> frame.startsWith("Openfile")).count();
	}

	@Test
	public void aTappedPhotoShowsOnTheBoxWithItsNeighboursThenRotatesSlidesAndCloses() throws Exception {
		box = new TvBox("Living room", 0);
		ContextApp app = (ContextApp) RuntimeEnvironment.getApplication();
		app.setConnection(new Socket("127.0.0.1", box.getPort()), "127.0.0.1", box.getPort());
		File album = new File((File) FileSearcher.getInstance().getRoots().get(0), "holiday");
		album.mkdirs();
		File older = new File(album, "beach.jpg"), newer = new File(album, "hill.jpg");
		Files.write(older.toPath(), new byte[] {1});
		Files.write(newer.toPath(), new byte[] {2});
		// hill.jpg is newer by 60000 ms, so it sorts to position 0 and beach.jpg to position 1.
		older.setLastModified(newer.lastModified() - 60000);

		PhotoActivity photos = Robolectric.buildActivity(PhotoActivity.class).setup().get();
		RecyclerView albums = (RecyclerView) photos.findViewById(R.id.rv_album);
		// The holiday folder forms the single album.
		waitFor(() -> albums.getAdapter().getItemCount() == 1);
		row(albums, 0).findViewById(R.id.rl_item_photo_list).performClick();
		// Row 1 of the photo list is beach.jpg, the older photo.
		row((RecyclerView) photos.findViewById(R.id.rv_photo), 1).performClick();
		Intent opened = shadowOf(photos).getNextStartedActivity();
		// The photo screen only records the start of ImageActivity, so the test builds that screen
		// itself from the same intent.
		ImageActivity image = Robolectric.buildActivity(ImageActivity.class, opened).setup().get();
		// newest first: the older photo has the newer one before it and none after
		assertNotNull(box.await("Openfile\r\nOpen " + UrlCodec.encodePath(older.getAbsolutePath()) + " image/jpeg "
				+ UrlCodec.encodePath(newer.getAbsolutePath()) + " ", 5000));

		// Rotating right sends a 90-degree rotation to the box.
		image.findViewById(R.id.ibtn_photo_rotate_right).performClick();
		assertNotNull(box.await("ImageControl\r\nrotate 90", 5000));

		image.findViewById(R.id.ibtn_photo_play_pause).performClick();
		ShadowLooper.idleMainLooper();
		// the slideshow wraps from the last photo to the first
		assertNotNull(box.await("Openfile\r\nOpen " + UrlCodec.encodePath(newer.getAbsolutePath()), 5000));
		// The two Openfile frames are the tapped photo and the slideshow's first step.
		waitFor(() -> photosShown() == 2);
		// Moving the main looper's clock on by 5 s must be enough for the slideshow to open the
		// next photo, which is the third frame.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		waitFor(() -> photosShown() == 3);

		image.findViewById(R.id.ivLeft).performClick();
		assertTrue(image.isFinishing());
		assertNotNull(box.await("ImageControl\r\nfinish", 5000));
		// Closing the image screen leaves the album list unchanged.
		assertEquals(1, albums.getAdapter().getItemCount());
	}
}
