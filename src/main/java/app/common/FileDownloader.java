/*
 * Downloads a URL into the Download folder of external storage on an OkHttp background thread. It
 * reports the outcome through AppSettings.setDownloadStatus, with 0 for failure and 1 for success.
 * downloadFile only queues the request and returns at once, so callers must read the status later.
 * A finished file goes to the media scanner before success is recorded.
 */
package app.common;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import manager.AppSettings;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class FileDownloader {
  /**
   * Resolved once, when the class loads.
   */
  private static final String storageRoot = Environment.getExternalStorageDirectory().getAbsolutePath();

  /**
   * Returns false as soon as the request is queued, whatever the later outcome.
   */
  public static boolean downloadFile(String fileUrl, String fileName, AppSettings mSettings, Context mContext) {

    final OkHttpClient.Builder builder = new OkHttpClient.Builder();
    // Connecting may take up to 20 s; each read or write may stall at most 5 s.
    OkHttpClient.Builder m_builder = builder
            .connectTimeout(20, TimeUnit.SECONDS)
            .writeTimeout(5, TimeUnit.SECONDS)
            .readTimeout(5, TimeUnit.SECONDS);
    Request request = new Request.Builder()
            .url(fileUrl)
            .build();
    // enqueue runs the callback off the calling thread, so the status updates happen there.
    m_builder.build().newCall(request).enqueue(new Callback() {
      @Override
      public void onFailure(Call call, IOException e) {
        // Network-level failure, such as a timeout or no connection.
        mSettings.setDownloadStatus(0);
      }

      @Override
      public void onResponse(Call call, Response response) {
        final byte[] buffer = new byte[4096];
        int len = 0;
        // An existing file with the same name is deleted first, so each download replaces it.
        final File file = new File(storageRoot + "/Download", fileName);
        if (file.exists()) {
          file.delete();
        }
        File parent = file.getParentFile();
        // Creates the Download folder when it does not exist yet.
        if (!parent.exists()) {
          parent.mkdirs();
        }
        InputStream inputStream = null;
        FileOutputStream outputStream = null;
        try {
          inputStream = response.body().byteStream();
          response.body().contentLength();
          outputStream = new FileOutputStream(file);
          // Copies in 4096-byte chunks until the end of the stream; a 10,000-byte body takes reads
          // of 4096, 4096 and 1808.
          while ((len = inputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, len);
          }
          outputStream.flush();
        } catch (Exception e) {
          e.printStackTrace();
          mSettings.setDownloadStatus(0);
          return;
        } finally {
          try {
            if (inputStream != null) {
              inputStream.close();
            }
            if (outputStream != null) {
              outputStream.close();
            }
          } catch (IOException e) {
            // a failed close is ignored
          }
        }
        // The scan runs after the streams are closed, then status 1 is recorded. A failed read or
        // write records status 0 instead.
        AppUtils.scanMediaFile(mContext, file);
        mSettings.setDownloadStatus(1);
      }

    });
    return false;
  }
}
