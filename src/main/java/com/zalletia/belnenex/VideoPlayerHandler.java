package com.zalletia.belnenex;

import android.os.Handler;
import android.os.Message;

/**
 * Shows the video's status: 0 the position, 2 the duration, 1 both (after a change of file).
 */
class VideoPlayerHandler extends Handler {
	final VideoPlayerActivity activity;

	VideoPlayerHandler(VideoPlayerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 1 || msg.what == 2) {
			activity.seekBar.setMax(activity.mediaDuration);
			activity.maxTimeText.setText(activity.formatTime(activity.mediaDuration));
		}
		if (msg.what == 0 || msg.what == 1) {
			activity.seekBar.setProgress(activity.currentPosition);
			activity.currentTimeText.setText(activity.formatTime(activity.currentPosition));
		}
	}
}
