/*
 * Turns gesture messages from the gallery into calls on its scaleOrTranslateListener, and does
 * nothing when no listener is set. Code 3 ends a gesture, 0 zooms in, 1 zooms out, and 2 reports
 * whether the gallery is scaling as the scroll lock.
 */
package com.zalletia.belnenex;

import android.os.Handler;
import android.os.Message;

class GalleryZoomHandler extends Handler {
	
	final MyGallery gallery;

	GalleryZoomHandler(MyGallery gallery) {

		this.gallery = gallery;

	}

	public void handleMessage(Message message) {
		
		
		if (message.what == 3) {
			
			if (this.gallery.scaleOrTranslateListener != null) {
				
				this.gallery.scaleOrTranslateListener.onGestureEnd();
			}
			
			return;
			
		}
		if (message.what == 0) {
			
			if (this.gallery.scaleOrTranslateListener != null) {
				
				// The zoom centre is the first two values of getCenterPoint().
				float centerPoint[] = this.gallery.zoomView.getCenterPoint();
				// Code 0 needs a Float in obj. The scale is clamped to 0.8 to 8.0: 10 becomes 8.0,
				// 0.5 becomes 0.8, and 2.0 stays 2.0.
				float requested = ((Float) message.obj).floatValue();
				
				// Clamp the scale to the range 0.8 .. 8.0
				float capped = 8.0F;
				if(requested > 8.0F) {
					capped = 8.0F;
					
				} else {
					capped = requested;
				}
				
				float scale = capped;
				if(scale < 0.8F) {
					scale = 0.8F;
				}
				
				this.gallery.scaleOrTranslateListener.onZoomIn(scale, centerPoint[0], centerPoint[1]);
			}
			
			return; 
		}
		if (message.what == 1) {
			
			if (this.gallery.scaleOrTranslateListener != null) {
				
				float centerPoint[] = this.gallery.zoomView.getCenterPoint();
				// Zoom out passes the view's current scale, not a value from the message.
				this.gallery.scaleOrTranslateListener.onZoomOut(this.gallery.zoomView.getScale(),
						centerPoint[0], centerPoint[1]);
				
			}
			return;
		}
		
		if (message.what == 2) {
			
			if (this.gallery.scaleOrTranslateListener != null) {
				
				this.gallery.scaleOrTranslateListener.onScrollLockChanged(
						Boolean.valueOf(this.gallery.scaling));
			}
		}
	}

}
