/*
 * Keeps one Matrix as the photo's placement: fit resets it to a centred fit whenever a bitmap is
 * set or the bounds change, and zooming, panning and rotation post onto it. baseScale holds the
 * fit factor and scale the zoom on top of it, so the width and height getters give the fitted size
 * whatever the zoom.
 */
package com.zalletia.belnenex;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * A gallery photo that can be zoomed, panned and rotated through its image matrix. The scale is
 * the zoom over the size at which the photo fits the view.
 */
public class ZoomImageView extends ImageView {
	private final Matrix matrix = new Matrix();
	private float baseScale = 1f;
	private float scale = 1f;

	public ZoomImageView(Context context) {
		super(context);
		// MATRIX makes the view draw through the image matrix rather than its own scaling.
		setScaleType(ScaleType.MATRIX);
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		fit();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Refits only on a real size change, so a layout at the same size keeps the user's zoom
		// and pan.
		if (changed) {
			fit();
		}
	}

	private void fit() {
		Drawable d = getDrawable();
		// Before the first layout the size is zero, so fitting waits for onLayout.
		if (d == null || getWidth() == 0 || getHeight() == 0) {
			return;
		}
		// E.g. a 2160x1440 photo in a 1080x1920 view: min(0.5, 1.333) = 0.5, so it is drawn
		// 1080x720.
		baseScale = Math.min((float) getWidth() / d.getIntrinsicWidth(), (float) getHeight() / d.getIntrinsicHeight());
		scale = 1f;
		matrix.setScale(baseScale, baseScale);
		setImageMatrix(matrix);
		centerImage(true, true);
	}

	private RectF getImageRect() {
		Drawable d = getDrawable();
		RectF rect = new RectF(0, 0, d == null ? 0 : d.getIntrinsicWidth(), d == null ? 0 : d.getIntrinsicHeight());
		matrix.mapRect(rect);
		return rect;
	}

	public float getImageWidth() {
		Drawable d = getDrawable();
		return d == null ? 0 : d.getIntrinsicWidth() * baseScale;
	}

	public float getImageHeight() {
		Drawable d = getDrawable();
		return d == null ? 0 : d.getIntrinsicHeight() * baseScale;
	}

	public float getScale() {
		return scale;
	}

	public void zoomAt(float newScale, float cx, float cy) {
		// The matrix already holds the old zoom, so only the ratio is posted: going from 2 to 3
		// posts 1.5 around (cx, cy).
		float factor = newScale / scale;
		matrix.postScale(factor, factor, cx, cy);
		scale = newScale;
		setImageMatrix(matrix);
	}

	public void translateBy(float dx, float dy) {
		matrix.postTranslate(dx, dy);
		setImageMatrix(matrix);
	}

	/** Centres the photo where it is smaller than the view, and closes gaps at the edges. */
	public void centerImage(boolean horizontal, boolean vertical) {
		RectF rect = getImageRect();
		float dx = 0, dy = 0;
		if (horizontal) {
			if (rect.width() < getWidth()) {
				// E.g. a 540-wide photo at left 0 in a 1080-wide view moves right by 270.
				dx = (getWidth() - rect.width()) / 2 - rect.left;
			} else if (rect.left > 0) {
				dx = -rect.left;
			} else if (rect.right < getWidth()) {
				dx = getWidth() - rect.right;
			}
		}
		if (vertical) {
			if (rect.height() < getHeight()) {
				dy = (getHeight() - rect.height()) / 2 - rect.top;
			} else if (rect.top > 0) {
				dy = -rect.top;
			} else if (rect.bottom < getHeight()) {
				dy = getHeight() - rect.bottom;
			}
		}
		translateBy(dx, dy);
	}

	/** The centre of the view as x and y ratios (0..1) of the photo. */
	public float[] getCenterPoint() {
		RectF rect = getImageRect();
		float[] point = {0.5f, 0.5f};
		if (rect.width() > 0 && rect.height() > 0) {
			point[0] = (getWidth() / 2f - rect.left) / rect.width();
			point[1] = (getHeight() / 2f - rect.top) / rect.height();
		}
		return point;
	}

	public void rotateImage(int degrees) {
		matrix.postRotate(degrees, getWidth() / 2f, getHeight() / 2f);
		setImageMatrix(matrix);
	}
}
