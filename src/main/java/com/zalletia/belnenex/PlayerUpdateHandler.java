/*
 * Runs on the UI thread and applies the values that PlayerStatusThread stored in RemotePlayer.
 */
package com.zalletia.belnenex;

import android.os.Handler;
import android.os.Message;

/**
 * Shows the player's status: 0 the position, 1 the volume, 2 the duration; 3 plays the next track
 * of the playlist.
 */
class PlayerUpdateHandler extends Handler {
	final RemotePlayer player;

	PlayerUpdateHandler(RemotePlayer player) {
		this.player = player;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			player.timeLevel.setProgress(player.currentPosition);
			player.mCurrentTime.setText(player.formatTime(player.currentPosition));
			break;
		case 1:
			// The max comes first so the volume is not clamped to the old max.
			player.volumLevel.setMax(player.maxVolume);
			player.volumLevel.setProgress(player.currentVolume);
			break;
		case 2:
			// A negative duration keeps the previous max and end time.
			if (player.durationMs >= 0) {
				player.timeLevel.setMax((int) player.durationMs);
				player.mEndTime.setText(player.formatTime((int) player.durationMs));
			}
			break;
		case 3:
			// Message 3 means a track went from playing to stopped after it had played. Without a
			// playlist, nothing follows it.
			if (player.musicAdapter != null) {
				player.playNext();
			}
			break;
		}
	}
}
