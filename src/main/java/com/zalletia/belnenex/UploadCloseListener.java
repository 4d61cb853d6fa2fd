/*
 * Finishes the upload activity it holds when the view it is attached to is clicked.
 */
package com.zalletia.belnenex;

import android.view.View;

class UploadCloseListener implements View.OnClickListener {

    final UploadActivity activity;

    UploadCloseListener(UploadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }

}
