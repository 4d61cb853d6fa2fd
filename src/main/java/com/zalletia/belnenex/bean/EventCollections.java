package com.zalletia.belnenex.bean;

import java.util.ArrayList;

/**
 * The events the app's screens receive.
 */
public class EventCollections {

	/** Asks the screens to close: casting ended, or the wait for the box ended. */
	public static class FinishActivityEvent {
		public static final int FINISH_CAST = 1;
		public static final int FINISH_WAIT = 2;
		private final int type;

		public FinishActivityEvent(int type) {
			this.type = type;
		}

		public int getType() {
			return type;
		}
	}

	/** The box's mirroring mode, as its heartbeat reports it. */
	public static class HeartbeatInfo {
		private final int mirrorMode;

		public HeartbeatInfo(int mirrorMode) {
			this.mirrorMode = mirrorMode;
		}

		public int getMirrorMode() {
			return mirrorMode;
		}
	}

	/** The phones that cast to the box changed; the newest list stays readable. */
	public static class ModeratorClientEvent {
		private static ArrayList<ModeratorClientInfo> clientList = new ArrayList<>();

		public ModeratorClientEvent(ArrayList<ModeratorClientInfo> clients) {
			clientList = clients;
		}

		public static ArrayList<ModeratorClientInfo> getClientList() {
			return clientList;
		}
	}

	/** The box's screen turned. */
	public static class ServerInfoChangedEvent {
		private final int rotation;

		public ServerInfoChangedEvent(int rotation) {
			this.rotation = rotation;
		}

		public int getRotation() {
			return rotation;
		}
	}
}
