/*
 * A GridView that reports taps on empty space. When a listener is set, lifting a finger at a point
 * with no item calls the listener's handleBack, and its result is returned as whether the event
 * was handled. With no listener, the grid behaves like a plain GridView.
 */
package com.zalletia.ecloudbrowser;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AdapterView;
import android.widget.GridView;

public class extendGridview extends GridView{
	private BackHandler touchListener;
	public extendGridview(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	public extendGridview(Context context, AttributeSet attrs) { 
		super(context, attrs);
	}
	public extendGridview(Context context) { 
		super(context);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(touchListener!=null) {
			if (!isEnabled()) {
				// A disabled view that is clickable still consumes the touch
				// events, it just doesn't respond to them.
				return isClickable() || isLongClickable();
			}
			// Only the lift is checked, so a drag that ends over empty space also counts. Down and
			// move events still go to GridView, so scrolling keeps working.
			if(event.getActionMasked() ==  MotionEvent.ACTION_UP) {
				int position = pointToPosition((int)event.getX(),(int)event.getY());
				if (position ==  AdapterView.INVALID_POSITION){
					return touchListener.handleBack();
				}
			}
		}
		return super.onTouchEvent(event);
	}
	
	public void setOnTouchBlankPositionListener(BackHandler listener){
		touchListener = listener;
	}
}
