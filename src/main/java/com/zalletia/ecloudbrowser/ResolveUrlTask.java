/*
 * Turns a video path reported by the page's JavaScript into a full URL. When that URL is
 * reachable, the task stores it on the browser activity, shows the send-to-TV button, and sends
 * the video to the remote player. A relative path is resolved against the scheme and host of the
 * WebView's current page. pendingUrl keeps the same video from being sent twice.
 */
package com.zalletia.ecloudbrowser;

import android.view.View;

import java.net.Socket;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class ResolveUrlTask implements Runnable {
    final EcloudBrowserActivity.InJavaScriptLocalObj owner;
    private final String path;
    private final String title;

    ResolveUrlTask(EcloudBrowserActivity.InJavaScriptLocalObj owner, String path, String title) {
        this.owner = owner;
        this.path = path;
        this.title = title;
    }

    @Override
    public void run() {
        String url = null;
        final String currentPage = owner.activity.webView.getUrl();
        if (this.path != null && currentPage != null && (this.path == null || this.title == null || owner.activity.pendingUrl == null
        		|| (!this.path.contains(owner.activity.pendingUrl) && !owner.activity.pendingUrl.contains(this.path))
        		)) {
        	// A path with no "http" and longer than one character is treated as relative. A
        	// one-character path such as "/" goes to the else branch and is used unchanged.
        	if(!this.path.contains("http") && this.path.length()>1) {
        		Pattern pattern = Pattern.compile("(https?://[^/]+).*");
        		Matcher matcher = pattern.matcher(currentPage);
        		if (matcher.find()) {
        			url = matcher.group(1) + this.path;
        		}
        	} else {
        		url = this.path;
        	}
        	if(owner.isUrlReachable(url)){
        		final String title = this.title;
        		owner.activity.pageUrl = url; 
        		owner.activity.videoTitle = title;
        		owner.activity.sendTvButton.setVisibility(View.VISIBLE);
        		
        		Socket socket = owner.activity.appContext.getSocket();
        		if (owner.activity.pageUrl != null) {
        			// The video is sent automatically only while a socket exists and this URL
        			// differs from the one last sent.
        			if (socket != null  && !owner.activity.pageUrl.equals(owner.activity.pendingUrl)) {
						try {
							// A -6 result and an exception both return before pendingUrl is set,
							// so a later report of the same URL will try again.
							if (-6 ==  owner.activity.dataManager.openRemoteFile(owner.activity.pageUrl, "video/*", owner.activity.videoTitle)) {
							    /*当出现链接失败的时候不进行自动传送视频的操作*/
								return;
							}
							
						} catch (Exception e) {
							e.printStackTrace();
							return;
						}
						owner.activity.pendingUrl = owner.activity.pageUrl;
						owner.activity.openVideoPlayer();
        			}
        		}
        	}
        }
    }
}
