/*
 * Turns message codes that CopyProgressPoller sends through the activity's handler into UI updates
 * on a CopyFileActivity: codes 1 and 2 refresh the progress display, and 3 to 5 show short toasts
 * for end states. The messages carry no data, so each case reads progress and fileName from the
 * activity's fields when it runs and shows whatever the poller last stored there.
 */
package com.zalletia.belnenex;

import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

class CopyFileHandler
extends Handler {
    final CopyFileActivity activity;

    CopyFileHandler(final CopyFileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(final Message msg) {
        // Unknown codes match no case and only reach the base handler.
        switch (msg.what) {
            case 1: {
                this.activity.percentView.setText("" + this.activity.progress + "%");
                this.activity.progressBar.setProgress(this.activity.progress);
                break;
            }
            // Sent when the poller sees a new file name, so the name label is refreshed along with
            // the percentage.
            case 2: {
                this.activity.fileNameView.setText(this.activity.fileName);
                this.activity.percentView.setText("" + this.activity.progress + "%");
                this.activity.progressBar.setProgress(this.activity.progress);
                break;
            }
            case 3: {
                // The shown path is the external storage root plus "/Upload".
                Toast.makeText(this.activity, this.activity.fileName + this.activity.getString(R.string.save_file) + Environment.getExternalStorageDirectory().getAbsolutePath() + "/Upload", Toast.LENGTH_SHORT).show();
                break;
            }
            // Sent after three consecutive polls with status E.
            case 4: {
                Toast.makeText(this.activity, this.activity.getString(R.string.save_file) + this.activity.fileName + this.activity.getString(R.string.error), Toast.LENGTH_SHORT).show();
                break;
            }
            // Sent after three consecutive polls with status SD; as the last case it needs no
            // break.
            case 5: {
                Toast.makeText(this.activity, this.activity.fileName + this.activity.getString(R.string.save_file) + this.activity.getString(R.string.server_space), Toast.LENGTH_SHORT).show();
            }
        }
        super.handleMessage(msg);
    }
}
