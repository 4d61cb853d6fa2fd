package com.zalletia.escreen;

import android.os.Handler;
import android.os.Looper;

import java.io.FileOutputStream;

// 截屏线程，截取图片后进行发送或者保存操作

class ScreenCaptureThread extends Thread {

    /**
     * Owning service; the loop reads its queue, timing fields and packet buffer, and the teardown
     * unregisters its receiver.
     */
    final ScreenCapService service;

    /**
     * The flag is inverted: the loop runs while it is false, and requestStop sets it to true.
     */
    volatile boolean running;

    ScreenCaptureThread(ScreenCapService screencapservice) {
        super();
        service = screencapservice;
    }

    void requestStop() {
        running = true;
    }

    public void run() {

        long frameIndex = 0L;

        while (!running){
            try {
                // Blocks until an item is queued, so each taken item allows one capture.
                // Interruption reports message 4 and leaves the loop.
                service.frameQueue.take();
            } catch (InterruptedException interruptedexception) {
                service.handler.sendEmptyMessage(4);
                break;
            }
            // Keeps captures at least 50 ms apart: if the last one was 20 ms ago, this sleeps 30
            // ms. The time is stored before the sleep.
            long sleeptime = 50L - (System.currentTimeMillis() - service.lastCaptureTime);
            service.lastCaptureTime = System.currentTimeMillis();
            if (sleeptime > 0L) {
                System.out.println("will sleep:" + sleeptime);
                try {
                    Thread.sleep(sleeptime);
                } catch (InterruptedException ie) {
                }
            }
            service.prepareCapture();
            byte[] frame = ScreenCap.ECloudCapScreen(0, 0, service.captureMode);

            // 保存截屏
            if (service.screenshotRequest != null && service.screenshotRequest.isRequested()) {
                // Cleared before writing, so one request saves at most one file even when the
                // write fails.
                service.screenshotRequest.setRequested(false);
                try {
                    String path = (new StringBuilder())
                            .append(service.storagePath)
                            .append("/belnenex_image/screencap-")
                            .append(System.currentTimeMillis())
                            .append(".jpg").toString();
                    // Any failure, such as a missing belnenex_image directory, is only printed, and
                    // the frame is still sent.
                    FileOutputStream out = new FileOutputStream(path);
                    try {
                        out.write(frame);
                    } finally {
                        out.close();
                    }
                    (new Handler(Looper.getMainLooper())).post(new ToastTask(this, path));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // 发送截屏
            long ctime = System.currentTimeMillis();
            // A null frame is not sent, but frameIndex still advances, so the receiver sees a gap
            // in the numbering.
            if (frame != null) {
                service.packetSender.sendPacket(ScreenCapService.streamType, ctime, frameIndex, service.direction, service.packetBuffer, frame);
            }
            frameIndex++;
        }

        // Teardown order: mark stopped, unregister the receiver (errors ignored), send message 5
        // after 400 ms and message 4 now, then release the native capture.
        service.stopped = true;
        try {
            service.unregisterReceiver(service.receiver);
        } catch (Exception e) {
        }
        service.handler.sendEmptyMessageDelayed(5, 400L);
        service.handler.sendEmptyMessage(4);

        ScreenCap.ECloudEScreenDeinit();
    }
}
