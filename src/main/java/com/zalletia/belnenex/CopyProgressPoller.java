/*
 * Polls a CopyFileActivity every half second, after a first one-second wait, until its
 * copyFinished flag is set. Each reply is parsed into a file name, a percentage and a status code.
 * The values are stored in the activity's shared fields before an empty message is posted, because
 * the handler reads them from there. A status seen on three consecutive parsed polls ends the
 * screen: E posts 4, SD posts 5 and T posts 3, each followed by finish().
 */
package com.zalletia.belnenex;

class CopyProgressPoller
implements Runnable {
    final CopyFileActivity activity;

    CopyProgressPoller(final CopyFileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Counts of consecutive polls whose status was E, SD or T; any other status resets the
        // matching count to 0.
        int cnt_E = 0;
        int cnt_SD = 0;
        int cnt_T = 0;
        int progressmax_process = 0;
        try {
            Thread.sleep(1000L);
        }
        catch (InterruptedException iEx) {
        }
        while (!this.activity.copyFinished) {
            // Any exception here, such as fewer than four fields or a non-numeric percent, is
            // dropped and the loop polls again.
            try {
                Thread.sleep(500L);
                this.activity.response = this.activity.readResponse();
                if (!this.activity.response.contains("getCopyProgress")) continue;
                // Only the text from the getCopyProgress marker onward is split, so the
                // CRLF-separated fields index as 1 name, 2 percent, 3 status.
                this.activity.response = this.activity.response.substring(this.activity.response.indexOf("getCopyProgress"));
                String[] retitems = this.activity.response.split("\r\n");
                this.activity.progress = Integer.valueOf(retitems[2]);
                if (this.activity.singleFile) {
                    // progressmax_process starts at 0 and is only ever set to a value not above
                    // it, so for example 40% posts an update while 0% posts none.
                    if (progressmax_process < this.activity.progress) {
                        this.activity.handler.sendEmptyMessage(1);
                    } else {
                        progressmax_process = this.activity.progress;
                    }
                } else if (this.activity.fileName.equals(retitems[1])) {
                    if (progressmax_process < this.activity.progress) {
                        this.activity.handler.sendEmptyMessage(1);
                    } else {
                        progressmax_process = this.activity.progress;
                    }
                } else if (!this.activity.fileName.equals(retitems[1]) && !this.activity.fileName.equals("")) {
                    this.activity.fileName = retitems[1];
                    if (progressmax_process < this.activity.progress) {
                        this.activity.handler.sendEmptyMessage(2);
                    } else {
                        progressmax_process = this.activity.progress;
                    }
                }
                if (retitems[3].equals("E")) {
                    // The test runs before the increment, so the third consecutive E poll (count
                    // already 2) posts 4; SD and T work the same way.
                    if (cnt_E >= 2) {
                        this.activity.handler.sendEmptyMessage(4);
                        this.activity.finish();
                    }
                    ++cnt_E;
                } else {
                    cnt_E = 0;
                }
                if (retitems[3].equals("SD")) {
                    if (cnt_SD >= 2) {
                        this.activity.handler.sendEmptyMessage(5);
                        this.activity.finish();
                    }
                    ++cnt_SD;
                } else {
                    cnt_SD = 0;
                }
                if (!retitems[3].equals("T")) {
                    cnt_T = 0;
                    continue;
                }
                if (cnt_T >= 2) {
                    this.activity.handler.sendEmptyMessage(3);
                    this.activity.finish();
                }
                ++cnt_T;
            }
            catch (Exception e) {
            }
        }
    }
}
