/*
 * Handles messages on the activity's handler, keyed by what. Message 0 shows the latest screen
 * bitmap on the touchpad view, and 1 and 2 are self-rescheduling timers for the frame rate and for
 * screen capture requests. Message 3 gives the hidden text field focus and raises the soft
 * keyboard. The timers keep running only by posting their next message themselves, so removing the
 * pending message stops them.
 */
package com.zalletia.belnenex.tvremote;

import android.os.Handler;
import android.os.Message;
import android.view.inputmethod.InputMethodManager;

import com.zalletia.escreen.util.Logger;

class MainHandler extends Handler {
    final RemoteMainActivity activity;

    MainHandler(RemoteMainActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        default:
            break;
        case 0:
            // A null view or bitmap leaves the image as it was.
            if ((this.activity.touchpadMouseView != null)
                    && (this.activity.screenBitmap != null)) {
                this.activity.touchpadMouseView
                        .setImageBitmap(this.activity.screenBitmap);
            }
            break;
        case 1:
            RemoteMainActivity.frameRate = RemoteMainActivity.calculateRate();
            // Reschedules itself every second, so the rate is recomputed once per second from the
            // counters that calculateRate resets.
            sendMessageDelayed(obtainMessage(1), 1000L);
            break;
        case 2:
            if (this.activity.udpSocket != null) {
                RemoteMainActivity.sendScreenCapRequestFor(this.activity,
                        this.activity.udpSocket);
                this.activity.lastRequestTime = System.currentTimeMillis();
            }
            // Reposts every 100 ms even when there is no socket; stopMirroring ends the chain by
            // removing message 2.
            sendMessageDelayed(obtainMessage(2), 100L);
            break;
        case 3:
            Logger.debug("should click....");
            this.activity.pseudoEditText
                    .setFocusable(true);
            this.activity.pseudoEditText
                    .setFocusableInTouchMode(true);
            this.activity.pseudoEditText
                    .requestFocus();
            this.activity.pseudoEditText.requestFocusFromTouch();
            if (!this.activity.softInputShown)
                this.activity.inputMethodManager
                        .showSoftInput(
                                this.activity.pseudoEditText,
                                InputMethodManager.SHOW_IMPLICIT);
            break;
        }
    }
}
