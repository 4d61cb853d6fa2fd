/*
 * Clears the browser activity's WebView back/forward history, then finishes that activity.
 */
package com.zalletia.ecloudbrowser;

import android.view.View;

class ClearHistoryClickListener implements View.OnClickListener {
    final EcloudBrowserActivity activity;

    ClearHistoryClickListener(EcloudBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        this.activity.webView.clearHistory();
        this.activity.finish();
    }
}
