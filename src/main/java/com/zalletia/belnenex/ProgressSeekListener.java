package com.zalletia.belnenex;

import android.widget.SeekBar;

/**
 * Seeks where the user lets go of the older music remote's time bar.
 */
class ProgressSeekListener implements SeekBar.OnSeekBarChangeListener {
	final RemotePlayerBackward player;

	ProgressSeekListener(RemotePlayerBackward player) {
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
