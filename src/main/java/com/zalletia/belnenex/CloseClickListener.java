/*
 * Finishes its FindDeviceActivity on any view click, without setting a result itself.
 */
package com.zalletia.belnenex;

import android.view.View;

class CloseClickListener
implements View.OnClickListener {
    final FindDeviceActivity activity;

    CloseClickListener(final FindDeviceActivity activity) {
        this.activity = activity;
    }

    public void onClick(final View v) {
        this.activity.finish();
    }
}
