/*
 * Checks the moderator panel against a TvBox on loopback. The app's connection goes to the box and
 * HeartBeatServer is started. The box then reports two casting clients, and ClientListProvider
 * must hold both before HostActivity opens and lists them. Tapping disconnect on the first row
 * must send a Moderator disconnect frame for that client's address, after which the provider and
 * the screen's adapter must both drop to one entry.
 */
package com.zalletia.belnenex.activity;

import static com.zalletia.belnenex.Wait.waitFor;
import static org.junit.Assert.assertNotNull;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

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

import java.net.Socket;

import manager.ClientListProvider;
import tvbox.TvBox;

/** The moderator panel against the stand-in box, which reports the phones casting to it. */
@RunWith(RobolectricTestRunner.class)
public class HostActivityTest {
	private TvBox box;
	private ServiceController<HeartBeatServer> heartBeat;

	/**
	 * Destroys the service before stopping the box; both fields are set at the start of the test,
	 * before anything can fail.
	 */
	@After
	public void stop() {
		heartBeat.destroy();
		box.stop();
	}

	@Test
	public void listsTheCastingPhonesAndADisconnectRemovesOneOnTheBoxAndTheScreen() throws Exception {
		box = new TvBox("Living room", 0);
		ContextApp app = (ContextApp) RuntimeEnvironment.getApplication();
		app.setConnection(new Socket("127.0.0.1", box.getPort()), "127.0.0.1", box.getPort());
		// startCommand with flags 0 and start id 1 runs onStartCommand the way a started service
		// receives it.
		heartBeat = Robolectric.buildService(HeartBeatServer.class).create().startCommand(0, 1);
		// The clients are added only once the box has seen the heartbeat service's getFeatures
		// request.
		box.await("getFeatures", 5000);
		box.addClient("Tablet", "192.0.2.7", 1);
		box.addClient("Laptop", "192.0.2.8", 0);
		waitFor(() -> ClientListProvider.getInstance().getClientList().size() == 2);

		HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
		RecyclerView list = (RecyclerView) host.findViewById(R.id.rl_device_list);
		waitFor(() -> list.getAdapter().getItemCount() == 2);
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ib_client_disconnect).performClick();
		assertNotNull(box.await("Moderator\r\ndisconnect 192.0.2.7", 5000));
		// Both the shared ClientListProvider and the RecyclerView adapter must reflect the
		// removal.
		waitFor(() -> ClientListProvider.getInstance().getClientList().size() == 1 && list.getAdapter().getItemCount() == 1);
	}
}
