/*
 * Lets the selected gallery item, when it is a ZoomImageView, be pinch-zoomed and panned, and lets
 * the Gallery scroll only when the image cannot move further. Each constructor registers the
 * gallery as its own touch listener, so onTouch sees every event first and handles two-finger
 * zoom. onScroll then decides whether a one-finger drag pans the image or scrolls the gallery, and
 * onTouchEvent recenters the image when the finger lifts. zoomView, previousDistance and
 * originalScale hold the state of the current gesture, and handler receives numbered messages at
 * each step.
 */
package com.zalletia.belnenex;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;

import com.zalletia.escreen.util.Logger;

public class MyGallery extends Gallery implements View.OnTouchListener {
	ZoomListener scaleOrTranslateListener;
	ZoomImageView zoomView;
	/**
	 * Finger spacing at the first two-finger move of a gesture; 0 means not yet measured, and each
	 * ACTION_DOWN resets it.
	 */
	private float previousDistance;
	/**
	 * Image scale at ACTION_DOWN; pinch ratios multiply this value, so zoom is measured from the
	 * start of the gesture rather than compounded on every move event.
	 */
	private float originalScale;
	public Boolean scaling = false;
	public Boolean scrolling = false;
	private Handler handler = new GalleryZoomHandler(this);

	public MyGallery(Context context) {
		super(context);
		this.setOnTouchListener(this);
	}

	public MyGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setOnTouchListener(this);
	}

	public MyGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.setOnTouchListener(this);
	}

	/**
	 * Equal X positions count as not rightward.
	 */
	private boolean isRightward(MotionEvent e1, MotionEvent e2) {
		return e2.getX() > e1.getX();
	}

	public ZoomListener getScaleOrTranslateListener() {
		return this.scaleOrTranslateListener;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		int kCode = KeyEvent.KEYCODE_DPAD_RIGHT;
		if (isRightward(e1, e2)) {
			kCode = KeyEvent.KEYCODE_DPAD_LEFT;
		}
		onKeyDown(kCode, null);
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		handler.sendEmptyMessage(3);
		super.onLongPress(e);
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		scrolling = true;
		View v = getSelectedView();
		if (v instanceof ZoomImageView) {
			zoomView = (ZoomImageView) v;
			// Index 2 of the matrix values is the X translation, read below as currentTranslateX.
			float[] values = new float[9];
			zoomView.getImageMatrix().getValues(values);
			// On-screen size of the image is its pixel size times the current zoom.
			float tmpWidth = zoomView.getImageWidth() * zoomView.getScale();
			float tmpHeight = zoomView.getImageHeight() * zoomView.getScale();

			float scrollewidth = getWidth();
			float scrolleheight = getHeight();

			// If the scaled image fits inside the gallery in both directions, there is nothing to
			// pan. For example, an 800×600 image at scale 0.5 is 400×300, which fits a 480×800
			// gallery, so the drag scrolls the gallery.
			if (((int) tmpWidth <= scrollewidth && (int) tmpHeight <= scrolleheight)) {
				super.onScroll(e1, e2, distanceX, distanceY);
			} else {
				float currentTranslateX = values[2];
				// X of the image's right edge in view coordinates. With translation -300 and
				// scaled width 1000 it is 700, still past a 480-wide gallery, so a leftward drag
				// pans the image.
				float needWidth = tmpWidth + currentTranslateX;
				Rect rect = new Rect();
				zoomView.getGlobalVisibleRect(rect);
				// The finger is moving left. The gallery scrolls if the view's visible rect does
				// not start at the screen's left edge, or if the image's right edge is already
				// inside; otherwise the image pans by the negated distance.
				if (distanceX > 0) { // move left or up
					if (rect.left > 0) {
						super.onScroll(e1, e2, distanceX, distanceY);
					} else {
						if (needWidth < getWidth()) {
							super.onScroll(e1, e2, distanceX, distanceY);
						} else {
							zoomView.translateBy(-distanceX, -distanceY);
							handler.sendEmptyMessage(1);
						}
					}
				} else if (distanceX < 0) {
					// Mirror case for a rightward drag: the image pans only while its left edge is
					// still at or left of the view's left (translation not positive). A drag with
					// distanceX of 0 neither pans nor scrolls.
					if (rect.right < getWidth()) {
						super.onScroll(e1, e2, distanceX, distanceY);
					} else {
						if (currentTranslateX > 0) {
							super.onScroll(e1, e2, distanceX, distanceY);
						} else {
							zoomView.translateBy(-distanceX, -distanceY);
							handler.sendEmptyMessage(1);
						}
					}

				}
			}
		} else {
			super.onScroll(e1, e2, distanceX, distanceY);
		}
		return false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		View view = getSelectedView();
		Message msg = new Message();
		if (view instanceof ZoomImageView) {
			zoomView = (ZoomImageView) view;
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				previousDistance = 0;
				this.originalScale = zoomView.getScale();
			}

			if (event.getAction() == MotionEvent.ACTION_MOVE && event.getPointerCount() == 2) {
				float xPos0 = event.getX(0);
				float yPos0 = event.getY(0);
				float xPos1 = event.getX(1);
				float yPos1 = event.getY(1);
				float xDiff = (xPos0 - xPos1);
				float yDiff = (yPos0 - yPos1);
				// Euclidean distance between the two fingers.
				float value = (float) Math.sqrt((xDiff * xDiff) + (yDiff * yDiff));
				scaling = true;
				handler.sendEmptyMessage(2);
				// The first two-finger move only records the baseline; zooming starts with the
				// next move.
				if (previousDistance == 0.0f) {
					previousDistance = value;
				} else {

					// Ratio to the baseline, which stays fixed for the gesture. Fingers going from
					// 200 px to 300 px apart give 1.5, so the zoom becomes originalScale × 1.5.
					float scale = value / previousDistance;
					Logger.error("value== " + value + "  ,scale== " + scale + " ,originalScale== " + originalScale + "value== " + value);
					if (scale != 1.0f) {
						// xPos1 + xDiff equals xPos0, so the zoom is centred on the first pointer.
						zoomView.zoomAt(originalScale * scale, xPos1 + xDiff, yPos1 + yDiff);
						msg.what = 0;
						// The new scale is boxed as a Float in msg.obj and sent with what = 0.
						msg.obj = (originalScale * scale);
						handler.sendMessage(msg);
					}

				}
			}
		}
		// Returning false lets Gallery's own touch handling and gesture callbacks run as well.
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
				View v = getSelectedView();
				if (v instanceof ZoomImageView) {
					zoomView = (ZoomImageView) v;
					// After every finger lift the selected image is recentred in both directions.
					zoomView.centerImage(true, true);
				}
				break;
			default:
				break;

		}
		return super.onTouchEvent(event);
	}

	public void setScaleOrTranslateListener(ZoomListener listener) {
		this.scaleOrTranslateListener = listener;
	}
}
