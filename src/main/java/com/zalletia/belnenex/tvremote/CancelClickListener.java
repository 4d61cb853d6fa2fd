/*
 * Dialog button handler that closes the dialog by cancelling it, so any cancel listener set on the
 * dialog also runs.
 */
package com.zalletia.belnenex.tvremote;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
    final NewRemoteMainActivity activity;

    CancelClickListener(NewRemoteMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
