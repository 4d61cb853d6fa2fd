/*
 * Callbacks for a download: progress against a maximum, the finished file, or an error.
 */
package app.update;

import com.belnenex.update.UpdateException;

import java.io.File;

public interface DownloadListener {
    void onError(UpdateException updateException);
    void onProgress(int progress, int max);
    void onComplete(File file);
}
