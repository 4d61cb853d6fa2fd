package com.zalletia.belnenex.tvremote;

import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

class GestureForwarder implements GestureDetector.OnGestureListener {
	final TouchHandler touchHandler;

	GestureForwarder(TouchHandler touchHandler) {
		this.touchHandler = touchHandler;
	}

	public boolean onDown(MotionEvent paramMotionEvent) {
		return false;
	}

	public boolean onFling(MotionEvent paramMotionEvent1,
			MotionEvent paramMotionEvent2, float paramFloat1, float paramFloat2) {
		return false;
	}

	public void onLongPress(MotionEvent paramMotionEvent) {
		Log.e("belnenex", "this long press........");
		touchHandler.eventHandler.handleLongPress(paramMotionEvent);
	}

	public boolean onScroll(MotionEvent paramMotionEvent1,
			MotionEvent paramMotionEvent2, float paramFloat1, float paramFloat2) {
		return false;
	}

	public void onShowPress(MotionEvent paramMotionEvent) {
	}

	public boolean onSingleTapUp(MotionEvent paramMotionEvent) {
		return false;
	}
}
