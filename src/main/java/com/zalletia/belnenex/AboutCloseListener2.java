package com.zalletia.belnenex;

import android.view.View;

/**
 * Closes AboutActivity.
 */
class AboutCloseListener2
implements View.OnClickListener {
    final AboutActivity activity;

    AboutCloseListener2(final AboutActivity activity) {
        this.activity = activity;
    }

    public void onClick(final View v) {
        this.activity.finish();
    }
}
