/*
 * A handle that follows the finger once it moves past the touch slop, placed through the
 * RelativeLayout margins and kept inside its parent. If the finger never passed the slop, lifting
 * counts as a tap and calls the listener.
 */
package com.zalletia.belnenex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * A small handle that the finger drags around its RelativeLayout; a tap on it asks for the toolbar.
 */
public class DragImageView extends ImageView {
	private OnClickImageListener listener;
	private float downX, downY;
	/**
	 * The margins at touch-down; moves are added to these, not to the current margins.
	 */
	private int startLeft, startTop;
	private boolean dragged;

	public interface OnClickImageListener {
		void onShowToolbar();
	}

	public DragImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnClickImage(OnClickImageListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The view must sit in a RelativeLayout, or this cast fails.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getRawX();
			downY = event.getRawY();
			startLeft = params.leftMargin;
			startTop = params.topMargin;
			dragged = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			float dx = event.getRawX() - downX, dy = event.getRawY() - downY;
			// With |= the drag stays on for the rest of the gesture once the slop is passed, even
			// if the finger comes back.
			dragged |= Math.hypot(dx, dy) > ViewConfiguration.get(getContext()).getScaledTouchSlop();
			if (dragged && getParent() instanceof View) {
				View parent = (View) getParent();
				// Clamped to the parent: parent 1000 wide, view 100, start 850, dx 200 gives
				// min(900, 1050) = 900.
				params.leftMargin = (int) Math.max(0, Math.min(parent.getWidth() - getWidth(), startLeft + dx));
				params.topMargin = (int) Math.max(0, Math.min(parent.getHeight() - getHeight(), startTop + dy));
				setLayoutParams(params);
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (!dragged && listener != null) {
				listener.onShowToolbar();
			}
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}
}
