/*
 * Moves the older remote's bars to the values that PlaybackPollTask stored in the player's fields.
 */
package com.zalletia.belnenex;

import android.os.Handler;
import android.os.Message;

/**
 * Shows the older music remote's status: 0 the position, 1 the volume, 2 the duration.
 */
class PlaybackMessageHandler extends Handler {
	final RemotePlayerBackward player;

	PlaybackMessageHandler(RemotePlayerBackward player) {
		this.player = player;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			player.progressSeekBar.setProgress(player.currentPosition);
			break;
		case 1:
			// The max is set before the progress, because a progress above the old max would be
			// clamped.
			player.volumeSeekBar.setMax(player.maxVolume);
			player.volumeSeekBar.setProgress(player.volume);
			break;
		case 2:
			player.progressSeekBar.setMax(player.duration);
			break;
		}
	}
}
