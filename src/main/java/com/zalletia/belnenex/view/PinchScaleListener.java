package com.zalletia.belnenex.view;

import android.view.ScaleGestureDetector;

/**
 * Zooms PinchImageView about the fingers' focus as they spread or close.
 */
class PinchScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
	final PinchImageView view;

	PinchScaleListener(PinchImageView view) {
		this.view = view;
	}

	@Override
	public boolean onScale(ScaleGestureDetector detector) {
		view.scale(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
		return true;
	}
}
