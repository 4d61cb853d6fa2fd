/*
 * Click listener that ends the AboutActivity it was built with by calling its finish() on any
 * click.
 */
package com.zalletia.belnenex;

import android.view.View;

/**
 * Closes AboutActivity.
 */
class AboutCloseListener implements View.OnClickListener {

    final AboutActivity activity;

    AboutCloseListener(AboutActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }

}
