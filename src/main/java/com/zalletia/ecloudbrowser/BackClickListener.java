/*
 * Moves the activity's WebView back one page on click, and does nothing when its history has no
 * earlier entry.
 */
package com.zalletia.ecloudbrowser;

import android.view.View;

class BackClickListener implements View.OnClickListener {
		final EcloudBrowserActivity activity;

		BackClickListener(EcloudBrowserActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			if (activity.webView.canGoBack()) {
				activity.webView.goBack();
			}

		}

	}
