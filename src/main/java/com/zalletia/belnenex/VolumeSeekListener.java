package com.zalletia.belnenex;

import android.widget.SeekBar;

/**
 * Sets the device's volume where the user lets go of the older music remote's volume bar.
 */
class VolumeSeekListener implements SeekBar.OnSeekBarChangeListener {
	final RemotePlayerBackward player;

	VolumeSeekListener(RemotePlayerBackward player) {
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
