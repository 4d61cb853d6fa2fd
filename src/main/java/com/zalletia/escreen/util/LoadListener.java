package com.zalletia.escreen.util;

public interface LoadListener {

    /**
     * onLoadStart runs on the caller's thread at each cache miss. onLoadEnd runs on the handler's
     * thread for each task that reaches it.
     */
    public void onLoadStart();

    public void onLoadEnd();
}
