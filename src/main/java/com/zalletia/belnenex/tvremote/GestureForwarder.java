/*
 * Gesture listener for TouchHandler's detector that acts only on long presses, passing them to the
 * RemoteController's handleLongPress; every other callback does nothing.
 */
package com.zalletia.belnenex.tvremote;

import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

class GestureForwarder implements GestureDetector.OnGestureListener {
	final TouchHandler touchHandler;

	GestureForwarder(TouchHandler touchHandler) {
		this.touchHandler = touchHandler;
	}

	public boolean onDown(MotionEvent e) {
		// Returning false here does not block touches, since TouchHandler passes every event to
		// the controller itself.
		return false;
	}

	public boolean onFling(MotionEvent e1,
			MotionEvent e2, float velocityX, float velocityY) {
		return false;
	}

	public void onLongPress(MotionEvent e) {
		Log.e("belnenex", "this long press........");
		touchHandler.eventHandler.handleLongPress(e);
	}

	public boolean onScroll(MotionEvent e1,
			MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	public void onShowPress(MotionEvent e) {
	}

	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
}
