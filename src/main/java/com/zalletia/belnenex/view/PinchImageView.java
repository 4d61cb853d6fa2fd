package com.zalletia.belnenex.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * A photo that one finger moves and two fingers zoom (1x to 8x). When a gesture ends, the listeners
 * hear it with the photo's matrix, its bound now and its bound before the gesture.
 */
public class PinchImageView extends ImageView {
	/** The last gesture moved the photo (1) or zoomed it (2); 0 before any. */
	public static final int PINCH_MODE_FREE = 0, PINCH_MODE_SCROLL = 1, PINCH_MODE_SCALE = 2;
	private final Matrix outer = new Matrix();
	private final RectF innerBound = new RectF();
	private final List<OnPinchClickListener> listeners = new ArrayList<>();
	private final ScaleGestureDetector scaleDetector;
	private int pinchMode = PINCH_MODE_FREE;
	private float lastX, lastY;

	public interface OnPinchClickListener {
		void onPinchClick(PinchImageView view);
	}

	public PinchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new PinchScaleListener(this));
	}

	public void addOnPinchClickListener(OnPinchClickListener listener) {
		listeners.add(listener);
	}

	public int getPinchMode() {
		return pinchMode;
	}

	/** The photo's matrix: the fit to the view, then the gestures. */
	public Matrix getCurrentMatrix(Matrix matrix) {
		matrix.set(fitMatrix());
		matrix.postConcat(outer);
		return matrix;
	}

	/** Where the photo lies in the view now. */
	public RectF getImageBound(RectF bound) {
		Drawable drawable = getDrawable();
		if (drawable == null) {
			bound.setEmpty();
			return bound;
		}
		bound.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		getCurrentMatrix(new Matrix()).mapRect(bound);
		return bound;
	}

	/** Where the photo lay before the last gesture. */
	public RectF getInnerImageBound() {
		return innerBound;
	}

	public void reset() {
		outer.reset();
		pinchMode = PINCH_MODE_FREE;
		apply();
	}

	void scale(float factor, float x, float y) {
		float[] values = new float[9];
		outer.getValues(values);
		float target = Math.max(1, Math.min(8, values[Matrix.MSCALE_X] * factor));
		outer.postScale(target / values[Matrix.MSCALE_X], target / values[Matrix.MSCALE_X], x, y);
		pinchMode = PINCH_MODE_SCALE;
		apply();
	}

	private Matrix fitMatrix() {
		Matrix fit = new Matrix();
		Drawable drawable = getDrawable();
		if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
			fit.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
					new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
		}
		return fit;
	}

	private void apply() {
		setImageMatrix(getCurrentMatrix(new Matrix()));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		apply();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			getImageBound(innerBound);
			lastX = event.getX();
			lastY = event.getY();
		}
		scaleDetector.onTouchEvent(event);
		if (event.getActionMasked() == MotionEvent.ACTION_MOVE && !scaleDetector.isInProgress() && event.getPointerCount() == 1) {
			outer.postTranslate(event.getX() - lastX, event.getY() - lastY);
			pinchMode = pinchMode == PINCH_MODE_SCALE ? PINCH_MODE_SCALE : PINCH_MODE_SCROLL;
			apply();
		}
		lastX = event.getX();
		lastY = event.getY();
		if (event.getActionMasked() == MotionEvent.ACTION_UP) {
			for (OnPinchClickListener listener : new ArrayList<>(listeners)) {
				listener.onPinchClick(this);
			}
			pinchMode = PINCH_MODE_FREE;
		}
		return true;
	}
}
