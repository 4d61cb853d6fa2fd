package com.zalletia.belnenex;

import android.widget.SeekBar;

/**
 * Seeks the track where the user lets go of the time bar.
 */
class PlayerSeekListener implements SeekBar.OnSeekBarChangeListener {
	final RemotePlayer player;

	PlayerSeekListener(RemotePlayer player) {
		this.player = player;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		player.seekTo(seekBar.getProgress());
	}
}
