/*
 * Touch listener attached to the given view. For each event it notifies the press and release
 * listener, feeds the gesture detector so long presses reach GestureForwarder, lets the motion
 * listener adjust the event, and finally passes it to the RemoteController. The order matters
 * because the motion listener may shift the event's coordinates before handleTouch sees them.
 */
package com.zalletia.belnenex.tvremote;

import android.support.v4.view.GestureDetectorCompat;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public final class TouchHandler implements View.OnTouchListener {

	private GestureDetectorCompat gestureDetector;

	private GestureDetector.OnGestureListener gestureListener = new GestureForwarder(this); // 手势侦測辅助类

	private TouchActionListener actionListener;

	private MotionEventListener motionListener;

	RemoteController eventHandler;
	

	public TouchHandler(final View touchControl, 
			final RemoteController mEventHandler) {
		super();

		this.eventHandler = mEventHandler;

		if (touchControl != null) {
			touchControl.setOnTouchListener(this);
		}

	}

	public void setMotionListener(final MotionEventListener motionListener) {
		this.motionListener = motionListener;
	}

	public boolean onTouch(View view, MotionEvent event) {

		if (actionListener != null) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
				actionListener.onRelease();
				break;
			case MotionEvent.ACTION_DOWN:
				actionListener.onPress();
				break;
			}
		}

		// The detector is created lazily on the first touch because it needs the view's context.
		if (gestureDetector == null) {
			gestureDetector = new GestureDetectorCompat(view.getContext(), gestureListener);
			gestureDetector.setIsLongpressEnabled(true);
		}
		gestureDetector.onTouchEvent(event);

		if (motionListener != null) {
			motionListener.handleMotion(event);
		}

		eventHandler.handleTouch(event);
		// Returning true consumes every event, so the view keeps receiving the rest of each
		// gesture.
		return true;
	}

}
