/*
 * Holds one FindDeviceActivity, and the which argument is ignored, so every dialog button it is
 * attached to behaves the same.
 */
package com.zalletia.belnenex;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Dialog button that closes the activity with RESULT_CANCELED.
 */
class CancelClickListener
implements DialogInterface.OnClickListener {
    final FindDeviceActivity activity;

    CancelClickListener(final FindDeviceActivity activity) {
        this.activity = activity;
    }

    public void onClick(final DialogInterface dialog, final int which) {
        // The result has to be set before finish() for the caller to receive RESULT_CANCELED.
        this.activity.setResult(Activity.RESULT_CANCELED);
        this.activity.finish();
    }
}
