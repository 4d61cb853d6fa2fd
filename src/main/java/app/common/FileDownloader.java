package app.common;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import manager.AppSettings;
import l6.b0_2;
import l6.w_2;
import l6.z_2;

public class FileDownloader {
  private static final String storageRoot = Environment.getExternalStorageDirectory().getAbsolutePath();

  /**
   * The request runs asynchronously, and the outcome goes to mSettings as a download status. The
   * returned value does not reflect the result.
   */
  public static boolean downloadFile(String fileUrl, String fileName, AppSettings mSettings, Context mContext) {

    final w_2.b_2 builder = new w_2.b_2();
    w_2.b_2 m_builder = builder
            .c(20, TimeUnit.SECONDS)
            .e(5, TimeUnit.SECONDS)
            .d(5, TimeUnit.SECONDS);
    z_2 request = new z_2.a_2()
            .i(fileUrl)
            .b();
    m_builder.a().a(request).s(new l6.e_2() {
      @Override
      public void b(l6.d_2 call, IOException e) {
        // This handler receives the IOException and records status 0.
        mSettings.setDownloadStatus(0);
      }

      @Override
      public void a(l6.d_2 call, b0_2 response) {
        final byte[] buffer = new byte[4096];
        int len = 0;
        // The file goes under the Download folder of external storage. Any file with the same name
        // is deleted first, and the folder is created if missing.
        final File file = new File(storageRoot + "/Download", fileName);
        if (file.exists()) {
          file.delete();
        }
        File parent = file.getParentFile();
        if (!parent.exists()) {
          parent.mkdirs();
        }
        InputStream inputStream = null;
        FileOutputStream outputStream = null;
        try {
          inputStream = response.l().l();
          response.l().w();
          outputStream = new FileOutputStream(file);
          while ((len = inputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, len);
          }
          outputStream.flush();
        } catch (Exception e) {
          e.printStackTrace();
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
        // The scan runs after the streams are closed, then status 1 is recorded.
        AppUtils.scanMediaFile(mContext, file);
        mSettings.setDownloadStatus(1);
      }

    });
    return false;
  }
}
