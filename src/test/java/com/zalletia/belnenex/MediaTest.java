/*
 * Drives the app's photo, video and music remotes and its file saving end to end under
 * Robolectric, against a TvBox created fresh for each test. Each test writes small files under the
 * first file-search root and connects MainActivity to the box, either through openMain or through
 * saved preferences. It then taps entries in MainActivity's list and uses openStarted to build
 * whichever activity MainActivity started. Results are read from the frames the box records, its
 * showing, saved and freeSpace fields, and the remote's own views. tap must come after
 * MainActivity exists, and openStarted after the tap that starts the screen. openStarted also
 * records the screen so that stopBox can finish it.
 */
package com.zalletia.belnenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static com.zalletia.belnenex.Wait.waitFor;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belnenex.util.MsgPassService;
import com.zalletia.escreen.util.FileSearcher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import tvbox.TvBox;

/** The photo, video and music remotes and saving a file, from MainActivity's lists, against the stand-in box. */
@RunWith(RobolectricTestRunner.class)
public class MediaTest {
	/**
	 * The ContextApp holds the one connection to the box that every remote screen reads, so
	 * setConnection here changes what each screen talks to.
	 */
	private final ContextApp app = (ContextApp) RuntimeEnvironment.getApplication();
	/**
	 * Folders and files written under this root are what MainActivity's file list shows and what
	 * tap searches by name.
	 */
	private final File storage = (File) FileSearcher.getInstance().getRoots().get(0);
	private TvBox box;
	private MainActivity main;
	private Activity screen;
	/**
	 * Kept so a test can drive the started screen's lifecycle itself, as the music test does to
	 * destroy it without finishing.
	 */
	private ActivityController<? extends Activity> opened;

	@Before
	public void startBox() throws Exception {
		// The port is passed as 0, and every connection below reads the real port back through
		// getPort rather than assuming one.
		box = new TvBox("Living room", 0);
	}

	@After
	public void stopBox() {
		// A screen already finishing, or set to null after the test destroyed it, is left alone,
		// so a screen is finished at most once.
		if (screen != null && !screen.isFinishing()) {
			screen.finish();
		}
		// Stopping the box in @After, even when an assertion failed, keeps boxes from piling up
		// across tests.
		box.stop();
	}

	/** Opens MainActivity connected to the box, as ConnectTask leaves it. */
	private void openMain() throws Exception {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Socket socket = new Socket("127.0.0.1", box.getPort());
		// Any read on this socket gives up after 500 ms with a SocketTimeoutException instead of
		// blocking, so a missing reply cannot hang a remote forever.
		socket.setSoTimeout(500);
		app.setConnection(socket, "127.0.0.1", box.getPort());
	}


	/**
	 * Creates the folder if needed, gives every named file the same three bytes, and returns the
	 * files in argument order; the save test's length check of 3 relies on that content.
	 */
	private File[] files(String folder, String... names) throws Exception {
		File dir = new File(storage, folder);
		dir.mkdirs();
		File[] files = new File[names.length];
		for (int i = 0; i < names.length; i++) {
			files[i] = new File(dir, names[i]);
			// Files.write replaces an existing file, so running a test again leaves the same three
			// bytes.
			Files.write(files[i].toPath(), new byte[] {1, 2, 3});
		}
		return files;
	}

	/** Taps the file in MainActivity's list (long, to save it) and returns its position. */
	private int tap(String name, boolean longPress) throws Exception {
		ListView list = (ListView) main.findViewById(R.id.file_list);
		// The list may fill after the tap that opened its folder, so this polls until an entry
		// with exactly that name appears.
		waitFor(() -> {
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				if (((File) list.getAdapter().getItem(i)).getName().equals(name)) {
					return true;
				}
			}
			return false;
		});
		// This scan has no upper bound and relies on waitFor having just seen the name; it returns
		// the first matching position.
		for (int i = 0;; i++) {
			if (((File) list.getAdapter().getItem(i)).getName().equals(name)) {
				// A long press calls MainActivity's onItemLongClick directly with a null view,
				// while a short press goes through the ListView's own click path.
				if (longPress) {
					main.onItemLongClick(list, null, i, i);
				} else {
					list.performItemClick(null, i, i);
				}
				return i;
			}
		}
	}

	/**
	 * Skips every started intent until one names the requested class. It then builds that activity
	 * with setup, so onCreate, onStart and onResume have run, and records it for stopBox.
	 */
	private <T extends Activity> T openStarted(Class<T> type) {
		Intent intent = shadowOf(main).getNextStartedActivity();
		// Earlier intents, such as those for screens a folder tap started, are consumed and
		// dropped here.
		while (!intent.getComponent().getClassName().equals(type.getName())) {
			intent = shadowOf(main).getNextStartedActivity();
		}
		opened = Robolectric.buildActivity(type, intent).setup();
		T activity = type.cast(opened.get());
		screen = activity;
		return activity;
	}

	/** The box shows the photo, or the copy of it that ThumbnailCache made for the box. */
	private boolean shows(File photo) {
		String showing = box.showing;
		// A path counts as the photo's copy only when it ends in a dollar sign followed by the
		// photo's file name; any other path fails.
		return showing != null && (showing.equals(photo.getPath()) || showing.endsWith("$" + photo.getName()));
	}

	private String text(int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void photoRemoteShowsPhotosInTurnRunsTheSlideshowOnTheBoxsRepliesAndStops() throws Exception {
		File[] photos = files("photos", "a.jpg", "b.jpg");
		openMain();
		tap("photos", false);
		tap("a.jpg", false);
		ImageControl control = openStarted(ImageControl.class);
		waitFor(() -> shows(photos[0]));
		// With two photos at positions 0 and 1, subtracting the shown photo's position from 1
		// picks the other one, whatever order the adapter sorted them in.
		File other = (File) control.adapter.getItem(1 - control.adapter.files.indexOf(photos[0]));

		// Choosing the other photo in the gallery and idling the main looper for a second lets
		// work the selection posted run before waiting for the box to show it.
		control.gallery.setSelection(control.adapter.files.indexOf(other));
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		waitFor(() -> shows(other));

		// Each remote action reaches the box as one frame of the form ImageControl, CRLF, then the
		// command with its arguments.
		control.findViewById(R.id.l_right).performClick();
		assertNotNull(box.await("ImageControl\r\nrotate 90", 5000));
		// The three floats are sent in call order, and the frame shows 2.0 because the float 2f is
		// printed by Java's default float formatting.
		control.onZoomIn(0.5f, 0.25f, 2f);
		assertNotNull(box.await("ImageControl\r\nscale 0.5 0.25 2.0", 5000));
		control.onZoomOut(0.5f, 0.25f, 2f);
		assertNotNull(box.await("ImageControl\r\ntranslate 0.5 0.25 2.0", 5000));
		// Ending a gesture brings up a dialog, and only its positive button sends the theme
		// command awaited below.
		control.onGestureEnd();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertNotNull(box.await("ImageControl\r\ntheme", 5000));

		// Play starts the slideshow from the first photo, and the next slide only follows as the
		// box reports the show running.
		control.findViewById(R.id.l_play).performClick();
		waitFor(() -> shows(photos[0]));
		// the next slide comes after five seconds, as the box reports the slideshow running
		waitFor(() -> shows(other));

		control.findViewById(R.id.ll_close).performClick();
		assertNotNull(box.await("ImageControl\r\nfinish", 5000));
		// Closing the remote must both send finish and leave the box showing nothing.
		assertEquals(null, box.showing);
	}

	@Test
	public void videoRemoteSendsItsControlsShowsTheBoxsPositionAndStepsThroughThePlaylist() throws Exception {
		files("videos", "v1.mp4", "v2.mp4");
		openMain();
		// The video tab switches MainActivity's list to the videos, so the tap below finds v1.mp4
		// there.
		main.findViewById(R.id.layout_video).performClick();
		tap("v1.mp4", false);
		VideoPlayerActivity video = openStarted(VideoPlayerActivity.class);
		// Waiting for the total of 03:00 and for the current time to leave 00:00 proves the box's
		// duration and position replies have reached the screen.
		waitFor(() -> text(R.id.tv_max).equals("03:00") && !text(R.id.tv_current).equals("00:00"));

		video.findViewById(R.id.ibutn_pause).performClick();
		assertNotNull(box.await("MediaControl\r\npause", 5000));
		video.findViewById(R.id.ibutn_play).performClick();
		assertNotNull(box.await("MediaControl\r\nplay", 5000));
		SeekBar seek = (SeekBar) video.findViewById(R.id.sb_duration);
		// Progress is in milliseconds, so 120000 is two minutes; the test checks only the prefix
		// 02:0 because playback may advance a few seconds after the seek.
		seek.setProgress(120000);
		shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
		waitFor(() -> text(R.id.tv_current).startsWith("02:0"));
		video.findViewById(R.id.ibutn_volup).performClick();
		// Volume up reaches the box as a KEYEVENT frame carrying 24, Android's KEYCODE_VOLUME_UP.
		assertNotNull(box.await("KEYEVENT\r\n24", 5000));

		// The expected next video is the current one's position plus one, modulo the list size;
		// with two videos, position 1 gives (1 + 1) % 2 = 0, wrapping to the first.
		File next = (File) MainActivity.sharedMediaList.get((MainActivity.sharedMediaList.indexOf(app.getCurrentFile()) + 1)
				% MainActivity.sharedMediaList.size());
		video.findViewById(R.id.ibutn_nextitem).performClick();
		waitFor(() -> next.getPath().equals(box.showing));
		video.findViewById(R.id.video_back).performClick();
		assertNotNull(box.await("MediaControl\r\nfinish", 5000));
	}

	@Test
	public void musicRemoteFollowsTheBoxAndMovesThroughItsPlaylistInEachMode() throws Exception {
		File[] songs = files("music", "s1.mp3", "s2.mp3");
		openMain();
		tap("music", false);
		tap("s1.mp3", false);
		RemotePlayer player = openStarted(RemotePlayer.class);
		// The music folder holds exactly the two songs written above, so the remote's playlist
		// must hold two entries.
		assertEquals(2, player.musicAdapter.getCount());
		waitFor(() -> text(R.id.time).equals("03:00") && !text(R.id.time_current).equals("00:00"));

		player.findViewById(R.id.pause).performClick();
		assertNotNull(box.await("MediaControl\r\npause", 5000));
		player.findViewById(R.id.play).performClick();
		// Only the command name seekTo is awaited, since the position fast-forward asks for
		// depends on how far playback has run.
		player.findViewById(R.id.ffwd).performClick();
		assertNotNull(box.await("MediaControl\r\nseekTo", 5000));
		SeekBar volume = (SeekBar) player.findViewById(R.id.volumn_progress);
		volume.setProgress(12);
		shadowOf(volume).getOnSeekBarChangeListener().onStopTrackingTouch(volume);
		// The volume bar's maximum of 15 and the kept value of 12 must both hold once the box has
		// confirmed setVolume 12. The zero-wait await only checks frames already received.
		waitFor(() -> ((SeekBar) player.findViewById(R.id.volumn_progress)).getMax() == 15 && volume.getProgress() == 12
				&& box.await("MediaControl\r\nsetVolume 12", 0) != null);

		player.findViewById(R.id.next).performClick();
		waitFor(() -> songs[1].getPath().equals(box.showing));
		// two presses cycle the mode from "in order" through "random" to "repeat one"
		player.findViewById(R.id.music_loop).performClick();
		player.findViewById(R.id.music_loop).performClick();
		// Clearing the frames makes the Openfile awaited next the one this press sent, not the one
		// from opening the song.
		box.received.clear();
		player.findViewById(R.id.next).performClick();
		// In repeat-one mode, next reopens the song already playing, songs[1], and the box
		// receives its path URL-encoded.
		assertTrue(box.await("Openfile", 5000).contains(UrlCodec.encodePath(songs[1].getPath())));

		// a track that the box ends moves on to the next one in order
		player.findViewById(R.id.music_loop).performClick();
		// With the box's mediaDuration lowered to 1000, playback is expected to move from songs[1]
		// on to songs[0], wrapping past the end of the two-song list.
		box.mediaDuration = 1000;
		waitFor(() -> songs[0].getPath().equals(box.showing));

		// gone without finishing, as on a rotation, the screen lets go of Wi-Fi
		Field lock = RemotePlayer.class.getDeclaredField("wifiLock");
		lock.setAccessible(true);
		// Destroying through the controller without finish mirrors a configuration change, and
		// clearing screen keeps stopBox from finishing it again.
		opened.pause().stop().destroy();
		screen = null;
		assertFalse(((WifiManager.WifiLock) lock.get(player)).isHeld());
	}

	@Test
	public void olderMusicRemotesCommandsReachTheBoxThroughMsgPassService() throws Exception {
		File[] songs = files("older", "t1.mp3", "t2.mp3");
		openMain();
		// The older remote is built without an intent, so the current file must be set on the app
		// before it is created.
		app.setCurrentFile(songs[0]);
		RemotePlayerBackward player = Robolectric.buildActivity(RemotePlayerBackward.class).setup().get();
		screen = player;
		// The service is only created; it never receives the screen's commands until pass hands
		// them over.
		ServiceController<MsgPassService> service = Robolectric.buildService(MsgPassService.class).create();
		player.findViewById(R.id.next).performClick();
		// Every click is followed by pass, because the commands queue up as started-service
		// intents and reach the box only through the service.
		pass(service);
		waitFor(() -> songs[1].getPath().equals(box.showing));
		// 180000 ms is the 03:00 track length, and a progress above zero shows position replies
		// are arriving.
		waitFor(() -> player.progressSeekBar.getMax() == 180000 && player.progressSeekBar.getProgress() > 0);
		player.findViewById(R.id.pause).performClick();
		pass(service);
		assertNotNull(box.await("MediaControl\r\npause", 5000));

		// fast-forward right after a drag goes on from the chosen position
		player.progressSeekBar.setProgress(40000);
		// After the drag stops at 40000 ms, fast-forward steps 5000 ms from there, which gives the
		// seekTo 45000 awaited below.
		shadowOf(player.progressSeekBar).getOnSeekBarChangeListener().onStopTrackingTouch(player.progressSeekBar);
		player.findViewById(R.id.ffwd).performClick();
		pass(service);
		assertNotNull(box.await("MediaControl\r\nseekTo 45000", 5000));

		// previous in "repeat one" plays the same song again
		player.findViewById(R.id.music_loop).performClick();
		// The second press leaves repeat-one mode, as in the newer remote's test.
		player.findViewById(R.id.music_loop).performClick();
		box.received.clear();
		player.findViewById(R.id.prev).performClick();
		pass(service);
		// Previous in repeat-one reopens songs[1], the song that next moved to at the start of
		// this test.
		assertTrue(box.await("Openfile", 5000).contains(UrlCodec.encodePath(songs[1].getPath())));
	}

	/** A link whose far end reads one query and then closes it. */
	private static Socket closingLink() throws Exception {
		// Port 0 asks the system for any free port; try-with-resources closes only the listening
		// socket, while the accepted connection stays open for the reader thread.
		try (ServerSocket peer = new ServerSocket(0)) {
			Socket link = new Socket("127.0.0.1", peer.getLocalPort());
			Socket far = peer.accept();
			// The far end reads at most one chunk of up to 64 bytes and then closes, so the app's
			// query gets end of stream instead of a reply.
			new Thread(() -> {
				try (Socket closing = far) {
					closing.getInputStream().read(new byte[64]);
				} catch (IOException e) {
					// closed
				}
			}).start();
			return link;
		}
	}

	@Test
	public void remotesTakeALinkThatTheBoxClosedAsAnEmptyReply() throws Exception {
		// The activity is built but not set up, so onCreate never runs and the app field is
		// assigned by hand.
		VideoPlayerActivity video = Robolectric.buildActivity(VideoPlayerActivity.class).get();
		video.app = app;
		app.setConnection(closingLink(), "127.0.0.1", 0);
		// Both remotes are expected to return 23 when the box closes the link without replying.
		assertEquals(23, video.getServerVersion());
		// drainInput runs on its own thread so that the join can bound it: it must return within
		// five seconds once the link reaches end of stream.
		Thread drain = new Thread(video::drainInput);
		drain.start();
		drain.join(5000);
		assertFalse(drain.isAlive());

		RemotePlayerBackward older = Robolectric.buildActivity(RemotePlayerBackward.class).get();
		older.app = app;
		app.setConnection(closingLink(), "127.0.0.1", 0);
		// A fresh closing link is used here because the first one was already closed and drained
		// by the video remote.
		assertEquals(23, older.getServerVersion());
	}

	/** Hands the commands that the screen started MsgPassService with to the service, as Android would. */
	private void pass(ServiceController<MsgPassService> service) {
		// Drains every service start the app has queued, in order, delivering each as start id 1
		// with no flags.
		for (Intent command; (command = shadowOf(app).getNextStartedService()) != null;) {
			service.withIntent(command).startCommand(0, 1);
		}
	}

	@Test
	public void savingAFileRunsToTheBoxsDoneReplyOrEndsInItsNoSpaceMessage() throws Exception {
		File[] saves = files("saves", "notes.txt", "big.txt");
		// The WebServer service is created directly and registered with the shadow application, so
		// MainActivity's bindService receives this instance's binder.
		WebServer web = Robolectric.buildService(WebServer.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, WebServer.class), web.onBind(new Intent()));
		// The saved settings name the device's current SSID along with the box's address and port,
		// so MainActivity connects by itself on creation.
		String ssid = ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getSSID();
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("device_config", true).putString("device_ip", "127.0.0.1")
				.putInt("device_port", box.getPort()).putString("device_network_ssid", ssid).commit();
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The auth frame shows MainActivity has completed its own connection before the list is
		// used.
		waitFor(() -> box.await("auth", 0) != null);
		tap("saves", false);

		tap("notes.txt", true);
		// The long press raises a confirm dialog, and its positive button is what starts
		// CopyFileActivity.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		CopyFileActivity copy = openStarted(CopyFileActivity.class);
		// CopyFileActivity finishes itself once the transfer ends either way, and the looper is
		// idled so its final toast is posted.
		waitFor(copy::isFinishing);
		ShadowLooper.idleMainLooper();
		// A successful save is reported by a toast whose text ends with /Upload.
		assertTrue(ShadowToast.getTextOfLatestToast().endsWith("/Upload"));
		// The box stores the received file under its name with the three bytes the files helper
		// wrote.
		assertEquals(3, box.saved.get("notes.txt").length);

		// With the box reporting no free space, the save must end in the message built from the
		// file name and the two string resources.
		box.freeSpace = 0;
		tap("big.txt", true);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		copy = openStarted(CopyFileActivity.class);
		waitFor(copy::isFinishing);
		ShadowLooper.idleMainLooper();
		// The expected text is the file name followed directly by the save_file and server_space
		// strings, with no separators.
		assertEquals("big.txt" + app.getString(R.string.save_file) + app.getString(R.string.server_space),
				ShadowToast.getTextOfLatestToast());
		web.onDestroy();
	}
}
