/*
 * Opens the video player screen again when the activity's hasContent flag is set; otherwise the
 * tap is ignored.
 */
package com.zalletia.ecloudbrowser;

import android.view.View;

class ShowControlsClickListener implements View.OnClickListener {
    final EcloudBrowserActivity activity;

    ShowControlsClickListener(EcloudBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (this.activity.hasContent) this.activity.openVideoPlayer();
    }
}
