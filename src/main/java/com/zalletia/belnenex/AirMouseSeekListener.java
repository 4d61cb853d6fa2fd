package com.zalletia.belnenex;

import android.widget.SeekBar;

/**
 * Sets the air mouse's sensitivity from its bar (progress / 100), shows it (doubled, as the screen
 * shows it) and keeps it for the next start.
 */
class AirMouseSeekListener implements SeekBar.OnSeekBarChangeListener {
	final AirMouseActivity activity;

	AirMouseSeekListener(AirMouseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		AirMouseActivity.sensitivity = progress / 100f;
		activity.tipText.setText(String.format("%s%.2f", activity.getString(R.string.tip_airmouse_factor_msg_fromat),
				AirMouseActivity.sensitivity * 2));
		activity.saveDelta(AirMouseActivity.sensitivity);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
