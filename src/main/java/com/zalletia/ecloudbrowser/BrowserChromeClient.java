/*
 * Chrome callbacks that copy WebView load progress into the activity's progress bar and store each
 * received page title in the activity's pageTitle field.
 */
package com.zalletia.ecloudbrowser;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

class BrowserChromeClient extends WebChromeClient {
		private WebChromeClient.CustomViewCallback customViewCallback = null;
		final EcloudBrowserActivity activity;

		BrowserChromeClient(EcloudBrowserActivity activity){
			super();
			this.activity = activity;
		}
		
		// Network images stay blocked until the page has fully loaded.
		@Override
		public void onProgressChanged(WebView view, int progress) {
			activity.progressBar.setProgress(progress);
			try {
				// The imagesBlocked flag limits setBlockNetworkImage to one call per change:
				// progress 10, 40 and 70 block once, and 100 unblocks once.
				if (progress >= 100) {
					if (activity.imagesBlocked) {
						activity.webView.getSettings().setBlockNetworkImage(
								false);
						activity.imagesBlocked = false;
					}
				} else {
					if (!activity.imagesBlocked) {
						activity.webView.getSettings().setBlockNetworkImage(
								true);
						activity.imagesBlocked = true;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			activity.pageTitle = title;
			super.onReceivedTitle(view, title);
		}
	}
