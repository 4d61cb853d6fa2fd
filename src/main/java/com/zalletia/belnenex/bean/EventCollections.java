package com.zalletia.belnenex.bean;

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
}
