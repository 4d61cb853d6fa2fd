/*
 * Decodes each packet as a BoxStatusMessage and switches on its command id, queuing the resulting
 * work on a Handler for the main looper so that EventBus subscribers and FileBrowser listeners run
 * on the main thread. The int commands become events that carry the payload's first four bytes
 * read big-endian. A CLIENTS list is parsed from JSON and stored in ClientListProvider on the
 * receiving thread, then posted.
 */
package manager;

import android.os.Handler;
import android.os.Looper;

import com.belnenex.sensormonitor.PacketListener;
import com.belnenex.sensormonitor.UdpPacket;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalletia.belnenex.bean.EventCollections;
import com.zalletia.belnenex.bean.MessageEvent;
import com.zalletia.belnenex.bean.ModeratorClientInfo;


import java.util.ArrayList;

/**
 * Hands the box's state messages to the screens, on the main thread: as the app's events, the
 * list of casting phones to ClientListProvider, and an opened file to the FileBrowsers.
 */
public class BoxStatusListener implements PacketListener {
	private final Handler mainThread = new Handler(Looper.getMainLooper());

	@Override
	public void onPacket(UdpPacket packet) {
		BoxStatusMessage message = new BoxStatusMessage(packet);
		// A command id with no case here is dropped without a post.
		switch (message.getCommandId()) {
		case BoxStatusMessage.HEARTBEAT:
			post(new EventCollections.HeartbeatInfo(message.getInt()));
			break;
		case BoxStatusMessage.ROTATION:
			post(new EventCollections.ServerInfoChangedEvent(message.getInt()));
			break;
		case BoxStatusMessage.FINISH:
			post(new EventCollections.FinishActivityEvent(message.getInt()));
			break;
		case BoxStatusMessage.CLIENTS:
			// The TypeToken keeps the element type, so Gson builds ModeratorClientInfo objects
			// rather than generic maps.
			ArrayList<ModeratorClientInfo> clients = new Gson().fromJson(message.getText(),
					new TypeToken<ArrayList<ModeratorClientInfo>>() {}.getType());
			ClientListProvider.getInstance().setClientList(clients);
			post(new EventCollections.ModeratorClientEvent(clients));
			break;
		case BoxStatusMessage.MESSAGE:
			post(new MessageEvent(message.getText()));
			break;
		case BoxStatusMessage.FILE_OPENED:
			mainThread.post(new FileOpenedNotice());
			break;
		}
	}

	private void post(Object event) {
		mainThread.post(new EventPoster(event));
	}
}
