/*
 * Finger-drawing view that keeps finished strokes in an offscreen bitmap and the stroke in
 * progress in a Path: a touch down starts the path, moves extend it with smoothed curves, and
 * lifting the finger draws it into the bitmap. onDraw paints the bitmap and then the live path,
 * and any size change replaces the bitmap with a blank one of the new size.
 */
package com.zalletia.escreen;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class AndroidMirrorPaintView extends View {
	/**
	 * Starts at 1 so initPaint can create a valid 1x1 bitmap before the first onSizeChanged
	 * supplies the real size.
	 */
	private int width = 1;
	private int height = 1;
	private Bitmap bitmap;
	private Canvas canvas;
	private Path path;
	private Paint bitmapPaint;
	private Paint strokePaint;
	private float lastX;
	private float lastY;

	public AndroidMirrorPaintView(Context context) {
		super(context);
		initPaint(context);
	}

	public AndroidMirrorPaintView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint(context);
	}

	public AndroidMirrorPaintView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initPaint(context);
	}

	private void initPaint(Context context) {

		strokePaint = new Paint(Paint.DITHER_FLAG | Paint.FILTER_BITMAP_FLAG);
		strokePaint.setAntiAlias(true);
		strokePaint.setDither(true);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeJoin(Paint.Join.ROUND);
		strokePaint.setStrokeCap(Paint.Cap.ROUND);

		strokePaint.setStrokeWidth(6);

		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
		bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		canvas = new Canvas(bitmap);

		path = new Path();

		bitmapPaint = new Paint(Paint.DITHER_FLAG | Paint.FILTER_BITMAP_FLAG);
	}

	private void startPath(float x, float y) {
		path.reset();
		path.moveTo(x, y);
		lastX = x;
		lastY = y;
	}

	public void clearCanvas() {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
		bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		canvas = new Canvas(bitmap);
		path.reset();
		invalidate();
	}

	public void extendPath(float x, float y) {
		float dx = Math.abs(x - lastX);
		float dy = Math.abs(y - lastY);
		// Moves under 4 px on both axes are skipped; otherwise the curve uses the previous point
		// as control and ends at the midpoint, so last (0,0) and new (10,2) curve to (5,1).
		if (dx >= 4 || dy >= 4) {
			path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
			lastX = x;
			lastY = y;
		}
	}

	public void endPath() {
		// Ends the stroke at the last accepted point, then commits it to the bitmap so later draws
		// keep it.
		path.lineTo(lastX, lastY);
		canvas.drawPath(path, strokePaint);
		path.reset();
	}

	@Override
	public void onDraw(Canvas canvas) {
		canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
		canvas.drawPath(path, strokePaint);
	}

	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		width = w;
		height = h;
		clearCanvas();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startPath(x, y);
			break;
		case MotionEvent.ACTION_UP:
			endPath();
			invalidate();
			break;
		case MotionEvent.ACTION_MOVE:
			extendPath(x, y);
			invalidate();
			break;
		default:
			break;
		}

		// Returning true claims the gesture so move and up events keep arriving.
		return true;

	}

	/** The pen's width in pixels. */
	public void setStrokeWidth(float width) {
		strokePaint.setStrokeWidth(width);
	}

	public void setColor(int color) {
		strokePaint.setColor(color);
	}
}
