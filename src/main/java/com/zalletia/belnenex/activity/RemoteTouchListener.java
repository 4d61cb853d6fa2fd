/*
 * Forwards every touch on the pad, with the pad's current size, to the remote screen and consumes
 * it, so the pad keeps getting the rest of the gesture.
 */
package com.zalletia.belnenex.activity;

import android.view.MotionEvent;
import android.view.View;

/**
 * Hands the touches on RemoteControlActivity's pad to the box.
 */
class RemoteTouchListener implements View.OnTouchListener {
	final RemoteControlActivity activity;

	RemoteTouchListener(RemoteControlActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		activity.handleTouchEvent(event, v.getWidth(), v.getHeight());
		return true;
	}
}
