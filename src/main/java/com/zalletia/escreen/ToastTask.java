package com.zalletia.escreen;

import android.widget.Toast;

class ToastTask implements Runnable {

    final ScreenCaptureThread thread;
    private final String path;

    ToastTask(ScreenCaptureThread screencapturethread, String path) {
        thread = screencapturethread;
        this.path = path;
    }

    /**
     * Runs on the main looper and shows the saved file path as a short toast (duration 0).
     */
    public void run() {
        Toast.makeText(thread.service.getApplicationContext(), path, 0).show();
    }
}
