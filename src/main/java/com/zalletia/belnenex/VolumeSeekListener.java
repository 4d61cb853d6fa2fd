package com.zalletia.belnenex;

import android.widget.SeekBar;

import com.zalletia.belnenex.tvremote.NewRemoteMainActivity;

/**
 * Sets the device's volume where the user lets go of a volume bar: the older music remote's, or
 * the air mouse's, which keeps the level the key-and-mouse remote shows.
 */
class VolumeSeekListener implements SeekBar.OnSeekBarChangeListener {
	final RemotePlayerBackward player;
	final AirMouseActivity airMouse;

	VolumeSeekListener(RemotePlayerBackward player) {
		this.player = player;
		this.airMouse = null;
	}

	VolumeSeekListener(AirMouseActivity airMouse) {
		this.player = null;
		this.airMouse = airMouse;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		if (player != null) {
			player.setVolume(seekBar.getProgress());
		} else {
			NewRemoteMainActivity.volume = seekBar.getProgress();
			airMouse.remote.setVolume(seekBar.getProgress());
		}
	}
}
