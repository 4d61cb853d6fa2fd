/*
 * WebView callbacks that keep the activity's page-state flags in step with loading. A page start
 * marks the page for reload, hides the send button and shows the progress bar. A page finish hides
 * the bar and clears the reload flag. Both URL overrides and page finishes also load the
 * activity's homeUrl into the same WebView.
 */
package com.zalletia.ecloudbrowser;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalletia.escreen.util.Logger;

class BrowserWebViewClient extends WebViewClient {
		final EcloudBrowserActivity activity;

		BrowserWebViewClient(EcloudBrowserActivity activity) {
			super();
			this.activity = activity;
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Logger.error("shouldOverrideUrlLoading");
			activity.webView.loadUrl(activity.homeUrl);
			activity.currentUrl = url;
			// currentUrl records the requested URL, and the default return of false lets the
			// WebView go on loading it itself.
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			activity.progressBar.setVisibility(View.GONE);
			activity.loading = false;
			activity.pageLoaded = true;
			// Clearing needsReload stops ConnectionPoller from loading homeUrl on its ticks until
			// the next onPageStarted sets the flag again.
			activity.needsReload = false;
			activity.webView.loadUrl(activity.homeUrl);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {

			activity.pageUrl = null;
			activity.videoTitle = null;
			activity.loading = false;
			activity.needsReload = true;
			activity.sendTvButton.setVisibility(View.GONE);
			activity.progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			Log.e("belnenex", new StringBuilder("errorCode ").append(errorCode)
					.append(" description ").append(description)
					.append(" failingUrl ").append(failingUrl).toString());
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

	}
