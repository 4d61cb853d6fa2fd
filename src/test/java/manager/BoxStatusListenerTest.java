/*
 * Connects the app to a TvBox, starts HeartBeatServer, and then has the box send status messages
 * over UDP one at a time. Each message must surface where the app's screens read it. A heartbeat
 * becomes a HeartbeatInfo event with the mirror mode. A client list reaches ClientListProvider and
 * ModeratorClientEvent. A file-opened message reaches a FileBrowser's listener, and a finish
 * message closes the wireless storage screen. The test subscribes itself to EventBus, so the After
 * method unregisters it.
 */
package manager;

import static com.zalletia.belnenex.Wait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalletia.belnenex.ContextApp;
import com.zalletia.belnenex.HeartBeatServer;
import com.zalletia.belnenex.activity.WirelessStorageSettingActivity;
import com.zalletia.belnenex.bean.EventCollections;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import tvbox.TvBox;

/** The box's state messages reach the other version's screens while HeartBeatServer keeps the link. */
@RunWith(RobolectricTestRunner.class)
public class BoxStatusListenerTest {
	private TvBox box;
	private ServiceController<HeartBeatServer> heartBeat;
	/**
	 * Written by the thread that delivers the events and polled by waitFor, hence volatile; -1
	 * cannot match the mode 2 awaited below.
	 */
	private volatile int mirrorMode = -1;
	private volatile boolean fileOpened;
	/** Kept here: FileBrowser holds the open browsers only weakly. */
	private FileBrowser browser;

	@After
	public void stop() {
		EventBus.getDefault().unregister(this);
		heartBeat.destroy();
		box.stop();
	}

	@Subscribe
	public void onHeartbeat(EventCollections.HeartbeatInfo info) {
		mirrorMode = info.getMirrorMode();
	}

	@Test
	public void boxStateBecomesTheScreensEvents() throws Exception {
		box = new TvBox("Living room", 0);
		ContextApp app = (ContextApp) RuntimeEnvironment.getApplication();
		app.setConnection(new Socket("127.0.0.1", box.getPort()), "127.0.0.1", box.getPort());
		heartBeat = Robolectric.buildService(HeartBeatServer.class).create().startCommand(0, 1);
		// The box sends status to the phone that connected last; this wait makes sure
		// HeartBeatServer is running and has spoken to the box before the first message goes out.
		box.await("getFeatures", 5000);
		EventBus.getDefault().register(this);
		WirelessStorageSettingActivity screen = Robolectric.buildActivity(WirelessStorageSettingActivity.class).setup().get();
		browser = new FileBrowser(screen, null);
		browser.setBrowserEventListener(() -> fileOpened = true);

		// The payload is the big-endian int 2, which must come back as mirror mode 2.
		box.sendStatus(BoxStatusMessage.HEARTBEAT, ByteBuffer.allocate(4).putInt(2).array());
		waitFor(() -> mirrorMode == 2);
		box.sendStatus(BoxStatusMessage.CLIENTS,
				"[{\"clientName\":\"Tablet\",\"ipAddress\":\"192.0.2.7\",\"clientType\":1}]".getBytes(StandardCharsets.UTF_8));
		waitFor(() -> ClientListProvider.getInstance().getClientList().size() == 1);
		assertEquals("Tablet", EventCollections.ModeratorClientEvent.getClientList().get(0).getClientName());
		box.sendStatus(BoxStatusMessage.FILE_OPENED, new byte[0]);
		waitFor(() -> fileOpened);
		// The payload is FINISH_CAST as a big-endian int, the same value the wireless storage test
		// posts on EventBus directly.
		box.sendStatus(BoxStatusMessage.FINISH, ByteBuffer.allocate(4).putInt(EventCollections.FinishActivityEvent.FINISH_CAST).array());
		waitFor(screen::isFinishing);
		assertTrue(screen.isFinishing());
	}
}
