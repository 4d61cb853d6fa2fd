/*
 * Click handler that dismisses the activity's app dialog rather than cancelling it.
 */
package com.zalletia.belnenex.tvremote;

import android.view.View;

class DismissClickListener implements View.OnClickListener {
    final NewRemoteMainActivity activity;

    DismissClickListener(NewRemoteMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        this.activity.appDialog.dismiss();
    }
}
