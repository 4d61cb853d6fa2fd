package manager;

import org.greenrobot.eventbus.EventBus;

/**
 * Posts one of the box's events to the screens.
 */
class EventPoster implements Runnable {
	private final Object event;

	EventPoster(Object event) {
		this.event = event;
	}

	@Override
	public void run() {
		EventBus.getDefault().post(event);
	}
}
