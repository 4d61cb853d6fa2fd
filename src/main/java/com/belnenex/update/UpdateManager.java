/*
 * Runs the app-update flow, from the version check through the download of the package to its
 * install. A check builds or takes an UpdateRequest and validates it. It queues cleanup of old
 * packages on a private HandlerThread, applies the check period and then calls the server through
 * Retrofit. Depending on the flags in ServerInfo, the result leads to a background download, a
 * silent download and install, or the update screen. Downloads and installs share one
 * single-thread executor, so they run one at a time in the order they were queued. Every listener
 * and callback is delivered by posting to the main looper.
 */
package com.belnenex.update;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import android.text.format.Formatter;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import app.update.DownloadListener;
import app.update.UpdateApi;
import app.update.UpdateCallback;
import app.update.UpdateState;

import installer.InstallObserver;

/**
 * 升级管理器，实现确定检测间隔时间/检测升级信息/下载升级包/安装升级等功能
 */
public final class UpdateManager {
  /**
   * Every DownloadListener and UpdateCallback invocation goes through this handler, so callers
   * always receive results on the main thread, whichever thread produced them.
   */
  private static final Handler mainHandler = new Handler(Looper.getMainLooper());
  /**
   * Shared by all instances and started in the static block when the class loads; it only runs
   * cache cleanup, so scanning the disk stays off both the main thread and the download executor.
   */
  private static HandlerThread workThread = new HandlerThread("ESUpdateWorkThread");
  private static Handler workHandler;
  private static int unsetCode = -1;
  /**
   * These 120-second timeouts apply only to the Retrofit check call; package downloads open their
   * own HttpURLConnection and do not use this client.
   */
  private final OkHttpClient httpClient;
  private final UpdateApi api;
  private final String baseUrl;
  /**
   * Being single-threaded, this executor makes a queued install wait until any earlier download
   * has finished, and the reverse.
   */
  private final ExecutorService executor;

  // 服务器请求重试使能
  private volatile boolean retryEnabled = true;
  private boolean downloadCancelled;

  static {
    workThread.start();
    // Looper.getLooper() blocks until the started thread has prepared its looper, so workHandler
    // is valid before any instance can post cleanup work.
    workHandler = new Handler(workThread.getLooper());
  }

  /**
   * Builds the HTTP client, the Retrofit API proxy and the executor once per instance;
   * getInstance() uses the single instance built with a null URL.
   */
  public UpdateManager(String url) {
    httpClient = new OkHttpClient.Builder()
        .connectTimeout(120, TimeUnit.SECONDS)
        .readTimeout(120, TimeUnit.SECONDS)
        .writeTimeout(120, TimeUnit.SECONDS)
        .build();
    // A null url selects one of two fixed hosts, and UpdateState.getInstalling() decides which one
    // at construction time.
    baseUrl = url != null ? url : (UpdateState.getInstalling() ? "https://partner.example/"
        : "https://service.example");
    api = new Retrofit.Builder().baseUrl(baseUrl).client(httpClient)
        .addConverterFactory(GsonConverterFactory.create()).build().create(UpdateApi.class);
    executor = Executors.newSingleThreadExecutor();
  }

  public static UpdateManager getInstance() {
    // The holder idiom defers building the instance until the first call here, and the JVM's class
    // initialization makes that construction happen only once.
    return InstanceHolder.instance;
  }

  /**
   * 安装升级包，执行安装升级操作
   */
  private void installUpdate(ServerInfo serverInfo, Context context, File apkFile, UpdateCallback callback) {
    // Runs on the executor thread; any UpdateException from the chosen installer is turned into an
    // error callback for the server's package name.
    try {
      // 判断静默升级标志
      if (serverInfo.isUpdateFlag4()) {
        // Only updateFlag4 reaches the two programmatic installers, chosen by API level: 28 and
        // above use ApkInstaller, older versions use the reflective PackageManager call. Every
        // other case, including an update that is silent only through updateFlag5, goes to the
        // shell path.
        if (Build.VERSION.SDK_INT >= 28) {
          installSilently(context, apkFile, serverInfo, callback);
        } else {
          installViaPackageManager(context, apkFile, serverInfo, callback);
        }
      } else {
        // This path reports no success callback; a failure reaches the caller only as the
        // UpdateException that installViaShell throws.
        installViaShell(apkFile);
      }
    } catch (UpdateException e) {
      notifyError(callback, e, serverInfo.getPackageName());
    }
  }

  private void installViaPackageManager(Context context, File apkFile, ServerInfo serverInfo, UpdateCallback callback) throws UpdateException {
    try {
      Class pmClazz = PackageManager.class;
      // Looks up the hidden four-argument installPackage by reflection. Any lookup or invoke
      // failure, including a missing method on this platform, is caught below and rethrown as
      // installError1.
      Method installPackage = pmClazz.getDeclaredMethod("installPackage", Uri.class, InstallObserver.class,
          int.class, String.class);
      installPackage.invoke(context.getPackageManager(), Uri.fromFile(apkFile),
          new InstallObserver.InstallCallback() {
            @Override
            public void onInstallFinished(String packageName, int returnCode) {
              // The observer treats return code 1 as success. In that case it notifies the caller
              // first, then clears the recorded install path and deletes the package file.
              if (returnCode == 1) {
                UpdateUtils.logInfo("installSuccess1, " + packageName);
                UpdateManager.notifyResult(callback, serverInfo);
                UpdateUtils.removeInstallPath(context, packageName);
                // 安装成功, 删除升级包
                UpdateUtils.logInfo("deleteFile, " + UpdateUtils.deleteFile(apkFile) + ": " + apkFile);
              } else {
                // Falls back to the server's package name when the observer passes none, so the
                // error callback and the log still name a package.
                if (TextUtils.isEmpty(packageName)) {
                  packageName = serverInfo.getPackageName();
                }
                UpdateUtils.logWarn("installFailure1, " + packageName + ", returnCode = " + returnCode);
                String error = UpdateUtils.formatString("Install Apk Failed! (%d)", returnCode);
                notifyError(callback, new UpdateException("installFailure1", error), packageName);
              }
            }
            // INSTALL_REPLACE_EXISTING | INSTALL_ALLOW_DOWNGRADE
          }, 258, null);
    } catch (Throwable e) {
      UpdateUtils.logException("installError1", e);
      throw new UpdateException("installError1", e);
    }
  }

  // 通过esharert执行pm install安装升级包
  private void installViaShell(File apkFile) throws UpdateException {
    DataOutputStream dataOutputStream = null;
    BufferedReader errorStream = null;
    Process belnenexPrint = null;
    try {
      // Starts an external command and uses its stdin as a shell. The install command and then
      // "exit" are written to it, so waitFor() returns once the shell has run both.
      belnenexPrint = Runtime.getRuntime().exec("esharert");
      dataOutputStream = new DataOutputStream(belnenexPrint.getOutputStream());
      // With pm install, -r replaces an existing installation of the same package.
      String command = UpdateUtils.formatString("pm install -r %s\n", apkFile.getAbsolutePath());
      dataOutputStream.write(command.getBytes());
      dataOutputStream.flush();
      dataOutputStream.writeBytes("exit\n");
      dataOutputStream.flush();
      UpdateUtils.logDebug("installWait2");
      // Stderr is read only after the process has exited, so the builder holds the complete error
      // output.
      belnenexPrint.waitFor();
      errorStream = new BufferedReader(new InputStreamReader(belnenexPrint.getErrorStream()));
      String line = null;
      StringBuilder builder = new StringBuilder();

      while ((line = errorStream.readLine()) != null) {
        builder.append(line).append("\n");
      }
      String result = builder.toString();

      // 检查安装是否成功
      if (result.contains("Failure")) {
        // Success is decided only by the absence of "Failure" in stderr. An empty error stream
        // therefore counts as success, and the exit code is never checked.
        UpdateUtils.logWarn("installFailure2, result = " + result);
        throw new UpdateException("installFailure2", "Install Apk Failed!");
      } else {
        UpdateUtils.logInfo("installSuccess2, result = " + result);
      }
    } catch (Throwable e) {
      UpdateUtils.logException("installError2", e);
      throw new UpdateException("installError2", e);
    } finally {
      // Each cleanup step has its own try block, so a failure to close one stream still lets the
      // other stream close and the process be destroyed.
      if (dataOutputStream != null) {
        try {
          dataOutputStream.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
      if (errorStream != null) {
        try {
          errorStream.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
      if (belnenexPrint != null) {
        try {
          belnenexPrint.destroy();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
  }

  private void installSilently(Context context, File apkFile, ServerInfo serverInfo, UpdateCallback callback) throws UpdateException {
    // Sets the target package before install(), because ApkInstaller keeps it as static state for
    // that call.
    ApkInstaller.setInstallPackage(serverInfo.getPackageName());
    ApkInstaller.install(context, apkFile);
    UpdateUtils.logInfo("installSuccess3, " + serverInfo.getPackageName());
    // Success is reported as soon as install() returns without throwing; an UpdateException thrown
    // there skips these steps and is reported by installUpdate.
    notifyResult(callback, serverInfo);
    // 安装成功, 删除安装路径
    UpdateUtils.removeInstallPath(context, serverInfo.getPackageName());
    UpdateUtils.logInfo("deleteFile, " + UpdateUtils.deleteFile(apkFile) + ": " + apkFile);
  }

  /**
   * 后台静默下载升级包
   */
  public void silentDownload(final Context context, final ServerInfo serverInfo,
      final UpdateCallback callback) {
    // The download runs on the executor, and its listener runs on the main thread because every
    // download event is posted through mainHandler.
    downloadInBackground(context, serverInfo, new DownloadListener() {
      @Override
      public void onComplete(File apkFile) {
        // Checks whether a fixed helper package is installed. This one flag decides between
        // recording an install path for a local install and broadcasting the file to that helper.
        boolean installed = UpdateUtils.isAppInstalled(context, "com.belnenex.sdk.server");
        UpdateUtils.logInfo("silentDownloadSuccess, file = " + apkFile);
        try {
          // The MD5 is checked here rather than in downloadFile, because downloadFile may return a
          // file that already existed from an earlier download.
          UpdateUtils.checkMd5(apkFile, serverInfo.getMd5Code());
        } catch (UpdateException e) {
          notifyError(callback, e, serverInfo.getPackageName());
          return;
        }
        if (!installed) {
          UpdateUtils.addInstallPath(context, serverInfo);
        } else {
          UpdateUtils.logDebug("send broadcast...");
          sendSilentInstallBroadcast(context, apkFile.getAbsolutePath(), serverInfo.getMd5Code());
        }
        // If the target app is running, the caller gets the result and the install is skipped for
        // now. An install path recorded just above stays in place.
        if (UpdateUtils.isAppRunning(context, serverInfo.getPackageName())) {
          notifyResult(callback, serverInfo);
          return;
        }
        // A local install is queued only when the helper is absent. When the helper is present,
        // the broadcast above is the hand-off and no further callback comes from this listener.
        if (!installed) {
          installInBackground(context, apkFile, serverInfo, callback);
        }
      }

      @Override
      public void onError(UpdateException e) {
        notifyError(callback, e, serverInfo.getPackageName());
      }

      @Override
      public void onProgress(int progress, int total) {
        // The download passes progress in bytes, and Formatter turns it into readable sizes. For
        // example, 1048576 bytes becomes about "1.0 MB", depending on locale.
        String currSize = Formatter.formatFileSize(context.getApplicationContext(), progress);
        String totalSize = Formatter.formatFileSize(context.getApplicationContext(), total);
        UpdateUtils.logVerbose(
            "silentDownload, progress = " + UpdateUtils.formatString("%s / %s", currSize, totalSize));
      }
    });
  }

  /**
   * APK升级安装流程
   */
  void installInBackground(final Context context, final File apkFile,
      final ServerInfo serverInfo, final UpdateCallback callback) {
    // Queued behind any download still running, because both use the same single-thread executor.
    executor.execute(() -> installUpdate(serverInfo, context, apkFile, callback));
  }

  /**
   * 清理升级包文件
   */
  private static void cleanupCacheFiles(final Context context, final UpdateRequest request) {
    // listFiles returns null when the directory is missing or cannot be read. An empty directory
    // gives an empty array, so the loop below does nothing and the fallback directory is not
    // tried.
    File[] files = UpdateUtils.getUpdateDir(context).listFiles(File::isFile);
    UpdateUtils.logInfo("listCacheFiles, " + Arrays.toString(files));
    boolean hasFiles = files != null;

    if (!hasFiles) {
      // Falls back to the public download directory only when the app's own update directory could
      // not be listed.
      files = UpdateUtils.getDownloadDir().listFiles(File::isFile);
      UpdateUtils.logInfo("listCacheFiles pub download, " + Arrays.toString(files));
      hasFiles = files != null;
    }

    if (!hasFiles) {
      return;
    }

    for (final File file : files) {
      // Takes the version from the file name for the requested package. A file is deleted only
      // when the request reports that version as older, and kept otherwise.
      final int versionCode = UpdateUtils.getApkVersion(file.getName(), request.getPackageName());
      if (request.isOlderVersion(versionCode)) {
        UpdateUtils.logInfo("deleteCacheFile, " + file + ", result = " + UpdateUtils.deleteFile(file));
      } else {
        UpdateUtils.logVerbose("retainCacheFile, " + file + ", versionCode = " + versionCode);
      }
    }
  }

  public void checkWithDefaultRetry(final Context context, long period,
      final UpdateRequest request, final UpdateCallback callback) {
    // Five retries at the 10-second spacing in checkWithRetry give up to about 50 seconds of
    // waiting for a network before the check is sent anyway.
    checkWithRetry(context, period, request, callback, 5);
  }

  /**
   * 按检测间隔检查升级
   */
  public void checkForUpdate(final Context context, long period,
      final UpdateCallback callback) {
    try {
      // Building the request can throw UpdateException; that failure reaches the caller's callback
      // without being logged.
      UpdateRequest request = buildUpdateRequest(context);
      checkWithDefaultRetry(context, period, request, callback);
    } catch (final UpdateException e) {
      notifyErrorInternal(false, callback, e, context.getPackageName());
    }
  }

  /**
   * 后台下载升级包
   */
  private void backgroundDownload(final Context context, final ServerInfo serverInfo, final UpdateCallback callback) {
    // Like the silent path, this checks the MD5 after the download but never installs. It opens
    // the update screen and then reports the result.
    final String packageName = serverInfo.getPackageName();
    downloadInBackground(context, serverInfo, new DownloadListener() {
      @Override
      public void onComplete(File apkFile) {
        UpdateUtils.logInfo("backgroundDownloadSuccess, file = " + apkFile);
        try {
          UpdateUtils.checkMd5(apkFile, serverInfo.getMd5Code());
        } catch (UpdateException e) {
          notifyError(callback, e, packageName);
          return;
        }
        UpdateUtils.startUpdateActivity(context, null, serverInfo);
        notifyResult(callback, serverInfo);
      }

      @Override
      public void onError(UpdateException e) {
        notifyError(callback, e, packageName);
      }

      @Override
      public void onProgress(int progress, int total) {
        String currSize = Formatter.formatFileSize(context, progress);
        String totalSize = Formatter.formatFileSize(context, total);
        UpdateUtils.logVerbose("backgroundDownload, progress = "
            + UpdateUtils.formatString("%s / %s", currSize, totalSize));
      }
    });
  }

  /*
   * 立即检查应用升级
   */
  public void checkNow(final Context context, final UpdateRequest request, final UpdateCallback callback) {
    // Period 0 is passed with now=true, so this skips the retry wrapper and the flag-driven
    // download branches. The raw ServerInfo goes straight to the caller, and server failures are
    // logged.
    checkUpdate(context, 0, request, callback, true);
  }

  private void checkWithRetry(final Context context, final long period,
                              final UpdateRequest request, final UpdateCallback callback, final int count) {
    // When offline, schedules this method again on the main thread with the count reduced by one.
    // Tracing count=5: waits happen at 5, 4, 3, 2 and 1, and at 0 the check runs even without a
    // network.
    if (retryEnabled && count > 0 && !UpdateUtils.isNetworkConnected(context)) {
      UpdateUtils.logWarn("networkError, count = " + count);
      mainHandler.postDelayed(() -> retryCheck(context, period, request, callback, count), 10000);
      return;
    }
    // Wraps the caller's callback so the check result first decides which follow-up flow to run.
    // The caller is notified from that flow or, for the plain case, directly.
    checkUpdate(context, period, request, new UpdateCallback() {
      @Override
      public void onVersionInfo(final ServerInfo serverInfo) {
        UpdateUtils.logWarn("checkInternal, serverInfo = " + serverInfo.toString());
        UpdateUtils.logWarn("checkInternal, isNeedUpdate = " + serverInfo.isNeedUpdate());
        UpdateUtils.logWarn("checkInternal, isSilentUpdate1 = " + serverInfo.isUpdateFlag4());
        UpdateUtils.logWarn("checkInternal, isSilentUpdate2 = " + serverInfo.isUpdateFlag5());
        UpdateUtils.logWarn("checkInternal, isBackgroundDownload = " + serverInfo.isSoftUpdate());
        if (serverInfo.isNeedUpdate()) {
          // The branches are checked in priority order: a soft update takes the background
          // download even if a silent flag is also set. Either download branch notifies the caller
          // later, from its own listener.
          if (serverInfo.isSoftUpdate()) {
            // 后台下载升级包
            backgroundDownload(context, serverInfo, callback);
            return;
          }
          // Either silent flag sends the update through silentDownload. The install route is
          // chosen later and depends on updateFlag4 alone.
          if (serverInfo.isUpdateFlag4() || serverInfo.isUpdateFlag5()) {
            silentDownload(context, serverInfo, callback);
            return;
          }

          // 跳转到升级界面
          UpdateUtils.startUpdateActivity(context, null, serverInfo);
        }

        // 通知应用层检查结果
        notifyResult(callback, serverInfo);
      }

      @Override
      public void onError(UpdateException e) {
        notifyError(callback, e, request.getPackageName());
      }
    }, false);
  }

  /**
   * 检查应用升级
   */
  private void checkUpdate(final Context context, final long period,
      final UpdateRequest request, final UpdateCallback callback, final boolean now) {
    final String packageName = request.getPackageName();
    UpdateUtils.logError("******************** checkUpdate(" + packageName + "), period = "
        + period + ", " + request);
    try {
      // Validation failures, the unreached period below and an UpdateException from
      // buildUpdateRequest are reported without logging. Only server outcomes log according to the
      // now flag.
      request.validate();
    } catch (UpdateException e) {
      notifyErrorInternal(false, callback, e, packageName);
      return;
    }
    // 异步清除升级包
    scheduleCacheCleanup(context, request);
    // 计算是否到检查有效期
    if (!UpdateUtils.shouldCheckUpdate(context, request.getPackageName(), period)) {
      // The period check runs after the cleanup is queued, so old packages are pruned even when no
      // server call is made.
      final UpdateException e = new UpdateException("don'tCheck", "Check Period Unreached!");
      notifyErrorInternal(false, callback, e, packageName);
      return;
    }
    // The request is sent asynchronously through enqueue, so this method returns before any result
    // arrives.
    api.checkUpdate(request.getPackageName(), request.getAppKey(), request.getVersionCode(),
        request.getSignature(), request.getHardware(), request.getModel(), request.getLanguage(),
        request.getMacAddress(), request.getPlatform(), request.getBrand(), request.getDeviceId(),
        request.getUserName(), request.getOsVersion(), request.getAbis())
    .enqueue(new Callback<ServerInfo>() {
      @Override
      public void onFailure(Call<ServerInfo> call, Throwable t) {
        UpdateUtils.logException("serverFailure", t);
        final UpdateException e = new UpdateException("serverFailure", t);
        notifyErrorInternal(now, callback, e, packageName);
      }

      @Override
      public void onResponse(Call<ServerInfo> call,
                             Response<ServerInfo> response) {
        ServerInfo serverInfo = response.body();
        UpdateUtils.logInfo("serverResponse, " + response + ", " + serverInfo);
        // There are three outcomes. A body with code 0 is success. A body with another code
        // becomes an error of type 3 carrying the server's message and detail. A failed or empty
        // HTTP response becomes type 2 carrying the HTTP status and raw body.
        if (response.isSuccessful() && serverInfo != null) {
          int code = serverInfo.getCode();
          if (code == 0) {
            // Copies the request's package and app name into the result so the later download,
            // install and notify steps all use the caller's package.
            serverInfo.setPackageName(packageName);
            serverInfo.setAppName(request.getAppName());
            // Stores the silent mode globally in UpdateUtils before notifying, so it is already
            // set when the follow-up flows run.
            boolean silent = serverInfo.isUpdateFlag4() || serverInfo.isUpdateFlag5();
            UpdateUtils.setSilentMode(silent);
            notifyResultInternal(now, callback, serverInfo);
          } else {
            final UpdateException e = new UpdateException(3, "serverResponse", code, serverInfo.getMessage(), serverInfo.getDetailText());
            notifyErrorInternal(now, callback, e, packageName);
          }
        } else {
          final UpdateException e = new UpdateException(2, "serverResponse", response.code(), response.message(), UpdateUtils.getResponseBody(response));
          notifyErrorInternal(now, callback, e, packageName);
        }
      }
    });
  }

  private void scheduleCacheCleanup(final Context context, final UpdateRequest request) {
    // Runs on the shared work thread, separate from the executor, so cleanup can overlap a
    // download or install.
    workHandler.post(() -> cleanupCacheFiles(context, request));
  }

  private void retryCheck(final Context context, final long period,
      final UpdateRequest request, final UpdateCallback callback, final int count) {
    // Decrements the remaining retry budget; checkWithRetry stops scheduling retries once the
    // count reaches 0.
    checkWithRetry(context, period, request, callback, count - 1);
  }

  /**
   * 下载APK文件
   */
  private void downloadFile(final Context context, String url, final File apkFile, final DownloadListener downloadListener) {
    // An existing target file counts as a completed download. This is only sound because new data
    // is written to a temp file and renamed into place at the end.
    if (apkFile.exists()) {
      UpdateUtils.logWarn("apkExists, " + apkFile);
      UpdateUtils.makeExecutable(apkFile);
      postDownloadSuccess(downloadListener, apkFile);
      return;
    }
    HttpURLConnection urlConnection = null;
    BufferedInputStream inputStream = null;
    BufferedOutputStream outputStream = null;
    // Reset at the start of each download, because the flag is shared by every download this
    // instance runs.
    downloadCancelled = false;
    final File tempFile = UpdateUtils.getTempFile(context, apkFile.getName());
    try {
      URL connUrl = new URL(url);
      urlConnection = (HttpURLConnection) connUrl.openConnection();
      urlConnection.setRequestMethod("GET");
      // The value is in milliseconds, so 1200000 is a 20-minute connect timeout; no read timeout
      // is set.
      urlConnection.setConnectTimeout(1200000);
      final int responseCode = urlConnection.getResponseCode();
      if (responseCode == HttpURLConnection.HTTP_OK) {
        // getContentLength returns -1 when the server sends no length. In that case count never
        // equals length, and progress is posted only on the modulo rule below.
        final int length = urlConnection.getContentLength();
        int count = 0;
        postProgress(downloadListener, count, length);
        inputStream = new BufferedInputStream(urlConnection.getInputStream());
        outputStream = new BufferedOutputStream(new FileOutputStream(tempFile));
        byte[] data = new byte[1024];
        int bytesRead;
        while (((bytesRead = inputStream.read(data)) != -1)) {
          // When cancelled, the loop stops. The temp file is then deleted instead of renamed, so
          // no partial package ever appears under the final name.
          if (downloadCancelled) {
            break;
          }
          outputStream.write(data, 0, bytesRead);
          count += bytesRead;
          // 减少通知频次，降低系统消耗
          if (count % 123 == 0 || count == length) {
            // When every read fills the 1024-byte buffer, count is 1024·k. Because 1024 and 123
            // share no factor, that is a multiple of 123 only when k is, which gives about one
            // update every 125952 bytes.
            postProgress(downloadListener, count, length);
          }
        }
        outputStream.flush();
        if (!downloadCancelled) {
          // The rename is what publishes the finished file; if it fails, the complete download
          // stays in the temp location and an error is reported.
          if (tempFile.renameTo(apkFile)) {
            UpdateUtils.makeExecutable(apkFile);
            postDownloadSuccess(downloadListener, apkFile);
          } else {
            UpdateUtils.logWarn("renameError: " + tempFile + " => " + apkFile);
            postDownloadError(downloadListener, new UpdateException("renameError",
                "Rename File Error!"));
          }
        } else if (!UpdateUtils.deleteFile(tempFile)) {
          UpdateUtils.logWarn("stop download deleteFileError, " + tempFile);
        }
      } else {
        postDownloadError(downloadListener, new UpdateException(2,
            "downloadFailure", responseCode, urlConnection.getResponseMessage(), null));
      }
    } catch (Throwable e) {
      // On any exception the partial temp file is deleted, so the next attempt starts a fresh
      // download instead of finding a half-written file.
      if (!UpdateUtils.deleteFile(tempFile)) {
        UpdateUtils.logWarn("deleteFileError, " + tempFile);
      }
      UpdateUtils.logException("downloadError", e);
      postDownloadError(downloadListener, new UpdateException("downloadError", e));
    } finally {
      if (inputStream != null) {
        try {
          inputStream.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
      if (outputStream != null) {
        try {
          outputStream.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
      if (urlConnection != null) {
        try {
          urlConnection.disconnect();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
  }

  private void postProgress(final DownloadListener downloadListener, final int count,
      final int length) {
    // Posting keeps every download event on the main thread, in the order the download thread
    // produced it.
    mainHandler.post(() -> dispatchProgress(downloadListener, count, length));
  }

  private void postDownloadError(final DownloadListener downloadListener,
      final UpdateException error) {
    mainHandler.post(() -> dispatchDownloadError(downloadListener, error));
  }

  private void postDownloadSuccess(final DownloadListener downloadListener, final File apkFile) {
    mainHandler.post(() -> dispatchDownloadSuccess(downloadListener, apkFile));
  }

  public void downloadInBackground(final Context context, final ServerInfo serverInfo,
      final DownloadListener downloadListener) {
    // Callers get control back at once; the download runs later on the shared single-thread
    // executor.
    executor.execute(() -> downloadApk(context, serverInfo, downloadListener));
  }

  private void downloadApk(Context context, ServerInfo serverInfo,
      DownloadListener downloadListener) {
    // The target path comes from the app key, the version code and the server's download path. The
    // same values therefore map to the same file, which is what makes the existing-file shortcut
    // work.
    File apkFile = UpdateUtils.getApkFile(context, serverInfo.getAppKey(),
        serverInfo.getVersionCode(), serverInfo.getDownloadPath());
    downloadFile(context, serverInfo.getPackageUrl(), apkFile, downloadListener);
  }

  private static void dispatchProgress(DownloadListener listener, int current, int total) {
    listener.onProgress(current, total);
  }

  private static void dispatchDownloadError(DownloadListener listener, UpdateException error) {
    listener.onError(error);
  }

  private static void dispatchDownloadSuccess(DownloadListener listener, File apkFile) {
    listener.onComplete(apkFile);
  }

  private static void notifyResult(UpdateCallback callback, ServerInfo serverInfo) {
    // The public-facing notify helpers always log; only the check path passes its own flag to
    // decide whether to log.
    notifyResultInternal(true, callback, serverInfo);
  }

  private static void notifyError(UpdateCallback callback, UpdateException error, String packageName) {
    notifyErrorInternal(true, callback, error, packageName);
  }

  /**
   * 在主线程回调结果
   */
  private static void notifyResultInternal(final boolean log,
      final UpdateCallback callback, final ServerInfo serverInfo) {
    if (log) {
      UpdateUtils.logError("********** notifyResult(" + serverInfo.getPackageName() + "), " + serverInfo);
    }
    // A null callback is allowed: the outcome is still logged when requested, but nothing is
    // posted.
    if (callback == null) {
      return;
    }
    mainHandler.post(() -> dispatchResult(callback, serverInfo));
  }

  /**
   * 在主线程回调错误信息
   */
  private static void notifyErrorInternal(final boolean log,
      final UpdateCallback callback, final UpdateException error, final String packageName) {
    if (log) {
      UpdateUtils.logError("********** notifyError(" + packageName + "), " + error);
    }
    if (callback == null) {
      return;
    }
    mainHandler.post(() -> dispatchError(callback, error));
  }

  private static void dispatchResult(UpdateCallback callback, ServerInfo serverInfo) {
    callback.onVersionInfo(serverInfo);
  }

  private static void dispatchError(UpdateCallback callback, UpdateException error) {
    callback.onError(error);
  }

  private void sendSilentInstallBroadcast(Context context, String file, String md5) {
    UpdateUtils.logDebug("send broadcast to server");
    // The broadcast carries the package path and its expected MD5 so the receiver can check the
    // file itself.
    Intent intent = new Intent("com.belnenex.update.ACTION_SILENT_INSTALL");
    // Intent.FLAG_RECEIVER_INCLUDE_BACKGROUND（隐藏常量）
    intent.addFlags(0x01000000);
    intent.putExtra("es_update_extra_file_path", file);
    intent.putExtra("es_update_extra_file_md5", md5);
    // Sent as a broadcast to any registered receiver of the action; no target package is set on
    // the intent.
    context.sendBroadcast(intent);
  }

  public UpdateRequest buildUpdateRequest(Context context) throws UpdateException {
    // Any helper below that throws UpdateException aborts the build, and no partially filled
    // request is returned.
    UpdateRequest request = new UpdateRequest();
    request.setPackageName(context.getPackageName());
    request.setAppKey(UpdateUtils.getAppKey(context));
    request.setAppName(UpdateUtils.getAppName(context));
    request.setVersionCode(UpdateUtils.getVersionCode(context));
    // Passes the fresh request's own serial value through resolveSerial before storing the
    // resolved value back.
    String mno = UpdateUtils.resolveSerial(request.getSerial());
    request.setSerial(mno);
    request.setModel(UpdateUtils.getModel());
    request.setHardware(UpdateUtils.getHardware());
    request.setSignature(UpdateUtils.getOwnSignature(context));
    request.setLanguage(UpdateUtils.getLanguage(context));
    request.setMacAddress(UpdateUtils.getMacAddress(context));
    request.setPlatform(1);
    request.setBrand(UpdateUtils.getBrand());
    request.setDeviceId(UpdateUtils.getDeviceId(context));
    request.setUserName(UpdateUtils.getUserName(context));
    request.setOsVersion(UpdateUtils.getOsVersion());
    request.setAbis(UpdateUtils.getAbis());
    return request;
  }

  /**
   * The instance is built on the first getInstance() call with a null URL, so it uses the default
   * host chosen by UpdateState at that moment.
   */
  private static class InstanceHolder {
    private static UpdateManager instance = new UpdateManager(null);
  }
}
