/*
 * Lets the caller react once ProgramUpdater has finished downloading the lists.
 */
package com.zalletia.update;

public interface UpdateCallback {
    public void onDownloadFinished();
}
