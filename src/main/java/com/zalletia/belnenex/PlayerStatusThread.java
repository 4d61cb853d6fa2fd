package com.zalletia.belnenex;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Asks the device what it plays once a second. The getPlayingInfo reply holds
 * "CurrentPosition:<ms>", "MediaDuration:<ms>", "State:<0 stopped, 1 playing, 2 paused>" and
 * "CurrentVolume:<volume>/<max>". A track that stops after it played moves on to the next one.
 */
class PlayerStatusThread extends Thread {
	final RemotePlayer player;
	private volatile boolean stopped;

	PlayerStatusThread(RemotePlayer player) {
		this.player = player;
	}

	void startUpdates() {
		start();
	}

	void stopUpdates() {
		stopped = true;
		interrupt();
	}

	private static int find(String text, String regex, int group, int fallback) {
		Matcher m = Pattern.compile(regex).matcher(text);
		return m.find() ? Integer.parseInt(m.group(group)) : fallback;
	}

	@Override
	public void run() {
		while (!stopped) {
			String info = player.queryPlayingInfo();
			if (info != null) {
				player.currentPosition = find(info, "CurrentPosition:(-?\\d+)", 1, player.currentPosition);
				player.durationMs = find(info, "MediaDuration:(\\d+)", 1, (int) player.durationMs);
				player.currentVolume = find(info, "CurrentVolume:(\\d+)/(\\d+)", 1, player.currentVolume);
				player.maxVolume = find(info, "CurrentVolume:(\\d+)/(\\d+)", 2, player.maxVolume);
				int state = find(info, "State:(\\d+)", 1, player.lastState);
				boolean ended = player.lastState == 1 && state == 0 && player.trackPosition > 0;
				player.lastState = state;
				player.trackPosition = player.currentPosition;
				player.handler.sendEmptyMessage(0);
				player.handler.sendEmptyMessage(1);
				player.handler.sendEmptyMessage(2);
				if (ended) {
					player.handler.sendEmptyMessage(3);
				}
			}
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				return;
			}
		}
	}
}
