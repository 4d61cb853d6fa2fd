/*
 * Maps touches on the letterboxed mirror view onto the picture. Unless the view stretches the
 * image with FIT_XY or no frame has been decoded yet, it computes the image height at the view's
 * width and shifts the event up by the top margin.
 */
package com.zalletia.belnenex.tvremote;

import android.view.MotionEvent;

class TouchScaleListener
  implements MotionEventListener
{
  final RemoteMainActivity activity;
  
  TouchScaleListener(RemoteMainActivity activity)
  {
    this.activity = activity;
  }
  
  public void handleMotion(MotionEvent evt)
  {
      if ((activity.screenBitmap == null) || (activity.screenBitmap.getWidth() <= 0) || (activity.screenBitmap.getHeight() <= 0) || (activity.touchpadMouseView.getScaleType() == android.widget.ImageView.ScaleType.FIT_XY)) {
          return;
      }
    int androidWidth = activity.touchpadMouseView.getWidth();
    int viewHeight = activity.touchpadMouseView.getHeight();
    // For a 1080x1920 view showing a 1920x1080 frame, the height is 1080 * 1080 / 1920 = 607 and
    // offsetY is (1920 - 607) / 2 = 656.
    int androidHeight = (androidWidth * activity.screenBitmap.getHeight()) / activity.screenBitmap.getWidth();
    int offsetY = (viewHeight - androidHeight) / 2;
      activity.remoteController.setScale(1f, 1f, androidWidth, androidHeight);
    // offsetLocation moves every pointer of the event once.
    evt.offsetLocation(0, -offsetY);
  }
}
