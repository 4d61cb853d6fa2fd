package com.zalletia.belnenex;

import android.widget.SeekBar;

/**
 * Seeks the video where the user lets go of the seek bar.
 */
class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
	final VideoPlayerActivity activity;

	SeekBarListener(VideoPlayerActivity activity) {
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
		activity.seekTo(seekBar.getProgress());
	}
}
