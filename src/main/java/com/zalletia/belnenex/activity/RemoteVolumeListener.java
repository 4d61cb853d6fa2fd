package com.zalletia.belnenex.activity;

import android.widget.SeekBar;

/**
 * Sets the box's volume where the user lets go of RemoteControlActivity's volume bar.
 */
class RemoteVolumeListener implements SeekBar.OnSeekBarChangeListener {
	final RemoteControlActivity activity;

	RemoteVolumeListener(RemoteControlActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		activity.setVolume(seekBar.getProgress());
	}
}
