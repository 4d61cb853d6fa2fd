/*
 * Sends the page's detected video URL to the remote player and opens the player screen. The file
 * is reopened only when the player reports a negative position or the URL differs from the one
 * last sent. If opening throws, the method returns without opening the screen or updating
 * pendingUrl.
 */
package com.zalletia.ecloudbrowser;

import android.view.View;

class PlayVideoClickListener implements View.OnClickListener {
    final EcloudBrowserActivity activity;

    PlayVideoClickListener(EcloudBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
    	this.activity.appContext.getSocket();
        if (this.activity.pageUrl != null) {
            if(this.activity.dataManager.getCurrentPosition() < 0 || 
            		!this.activity.pageUrl.equals(this.activity.pendingUrl)){
                try {
                    this.activity.dataManager.openRemoteFile(this.activity.pageUrl, "video/*", this.activity.videoTitle);
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            }
            this.activity.openVideoPlayer();
            this.activity.pendingUrl = this.activity.pageUrl;
        }
    }
}
