/*
 * A Runnable that reposts itself to the activity's handler, so a single chain of ticks runs while
 * the activity is resumed; a paused activity ends the chain by returning before the repost.
 */
package com.zalletia.ecloudbrowser;

import android.view.View;

// Polls the box's play position once a second and shows or hides the play button.
class ConnectionPoller implements Runnable {
		final EcloudBrowserActivity activity;

		ConnectionPoller(EcloudBrowserActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			if (activity.paused)
				return;
			if (activity.webView != null) {
					if (activity.needsReload)
						activity.webView.loadUrl(activity.homeUrl);
					int playPosition = activity.getPlayPosition();
					if(playPosition > 0)
					{
						activity.playButton.setVisibility(View.VISIBLE);
						activity.hasContent = true;
						activity.idleCount = 0;
					}
					else
					{
						activity.hasContent = false;
						activity.idleCount ++;
						// The button hides only after two idle ticks in a row: one zero position
						// leaves idleCount at 1 and keeps the button, and a second makes it 2 and
						// hides it.
						if(activity.idleCount > 1)
						activity.playButton.setVisibility(View.GONE);
					}
				activity.handler.postDelayed(this, 1000);
			}
		}

	}
