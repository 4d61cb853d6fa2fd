package com.zalletia.escreen;

import android.widget.Toast;

class ToastTask implements Runnable {

    final ScreenCaptureThread thread;
    private final String path;

    ToastTask(ScreenCaptureThread thread, String path) {
        this.thread = thread;
        this.path = path;
    }

    /**
     * Runs on the main looper and shows the saved file path as a short toast.
     */
    public void run() {
        Toast.makeText(thread.service.getApplicationContext(), path, Toast.LENGTH_SHORT).show();
    }
}
