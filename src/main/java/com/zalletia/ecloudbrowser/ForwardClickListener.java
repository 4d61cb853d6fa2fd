/*
 * Moves the browser's WebView one page forward. Because of the canGoForward check, a tap with no
 * page ahead does nothing.
 */
package com.zalletia.ecloudbrowser;

import android.view.View;

class ForwardClickListener implements View.OnClickListener {
    final EcloudBrowserActivity activity;

    ForwardClickListener(EcloudBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (this.activity.webView.canGoForward())
            this.activity.webView.goForward();
    }
}
