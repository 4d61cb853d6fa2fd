package com.zalletia.belnenex;

import android.widget.SeekBar;

/**
 * Sets the device's volume where the user lets go of the volume bar.
 */
class SeekStopListener implements SeekBar.OnSeekBarChangeListener {
	final RemotePlayer player;

	SeekStopListener(RemotePlayer player) {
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
		player.setVolume(seekBar.getProgress());
	}
}
