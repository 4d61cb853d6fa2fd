/*
 * Passes each device orientation reading from OrientationEventListener to one OrientationCallback.
 * setCallback must run before the listener is enabled, because onOrientationChanged calls the
 * callback directly.
 */
package app.common;

import android.content.Context;
import android.view.OrientationEventListener;

public class OrientationListener extends OrientationEventListener {
    private OrientationCallback callback;

    public OrientationListener(Context context) {
        super(context);
    }

    public void setCallback(OrientationCallback callback) {
        this.callback = callback;
    }

    public interface OrientationCallback {
        void onChanged(int orientation);
    }
    @Override
    public void onOrientationChanged(int orientation) {
        // orientation is in degrees from 0 to 359, or ORIENTATION_UNKNOWN when the device is flat.
        this.callback.onChanged(orientation);
    }
}
