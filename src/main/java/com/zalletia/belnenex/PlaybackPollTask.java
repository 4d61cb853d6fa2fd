package com.zalletia.belnenex;

/**
 * Asks the device for the older music remote's position once a second until it stops. Servers
 * above version 23 answer one composite query; older ones get one query each.
 */
class PlaybackPollTask implements Runnable {
	final RemotePlayerBackward player;

	PlaybackPollTask(RemotePlayerBackward player) {
		this.player = player;
	}

	@Override
	public void run() {
		boolean composite = player.getServerVersion() > 23;
		while (player.running && !player.stopped) {
			if (composite) {
				player.currentPosition = player.getCurrentPosition();
			} else {
				player.currentPosition = player.getCurrentPos();
				player.duration = player.getDuration();
				player.handler.sendEmptyMessage(2);
			}
			player.handler.sendEmptyMessage(0);
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				return;
			}
		}
	}
}
