package com.zalletia.belnenex;

/**
 * Asks the device for the video's position, duration and volume once a second while the screen
 * runs. Servers above version 23 answer one composite query; older ones get one query each.
 */
class StatusPollTask implements Runnable {
	final VideoPlayerActivity activity;

	StatusPollTask(VideoPlayerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		boolean composite = activity.getServerVersion() > 23;
		while (activity.running && !activity.isFinishing()) {
			if (activity.fileChanged) {
				activity.fileChanged = false;
				activity.drainInput();
			}
			if (composite) {
				activity.currentPosition = activity.queryPositionAndVolume();
			} else {
				activity.currentPosition = activity.getCurrentPos();
				activity.mediaDuration = activity.getDuration();
				activity.handler.sendEmptyMessage(2);
			}
			activity.handler.sendEmptyMessage(0);
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				return;
			}
		}
	}
}
