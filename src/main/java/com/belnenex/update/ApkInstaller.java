/*
 * Installs an APK file on the device through the platform PackageInstaller and blocks until the
 * installer reports a status. install creates a full-install session, writeApk streams the file
 * into it, and commit is given an IntentSender wrapping a binder callback. That callback hands the
 * status Intent through a SynchronousQueue to the waiting thread, and handleInstallResult
 * interprets it. The static installPackage is passed to UpdateUtils.removeInstallPath just before
 * each commit, and failures surface as UpdateException tagged "installError3".
 */
package com.belnenex.update;

import android.content.Context;
import android.content.IIntentReceiver;
import android.content.IIntentSender;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Constructor;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.TimeUnit;

public final class ApkInstaller {
    /**
     * Shared by every caller without synchronization; whatever value it holds when install runs is
     * the one handed to removeInstallPath.
     */
    public static String installPackage = "";

    /**
     * Turns the installer's asynchronous status callback into a blocking call for the thread that
     * committed the session; one instance serves one commit.
     */
    private static class IntentReceiver {
        /**
         * A SynchronousQueue holds nothing, so a hand-off only happens while takeIntent is waiting
         * on the other side.
         */
        private final SynchronousQueue<Intent> intentQueue;
        private final IIntentSender callback;

        private IntentReceiver() {
            this.intentQueue = new SynchronousQueue<Intent>();
            this.callback = new IIntentSender.Stub() {
                @Override
                public void send(int code, Intent intent, String resolvedType, IBinder allowlistToken, IIntentReceiver finishedReceiver, String requiredPermission, Bundle options) {
                    try {
                        // offer waits up to one minute for a taker; if none arrives it returns
                        // false and the Intent is dropped.
                        IntentReceiver.this.intentQueue.offer(intent, 1L, TimeUnit.MINUTES);
                    } catch (InterruptedException ex) {
                        // An interrupt becomes an unchecked exception thrown out of send.
                        throw new RuntimeException("Interrupted when invoke offer().");
                    }
                }
            };
        }

        IntentSender getIntentSender() {
            try {
                // IntentSender is built reflectively around the binder callback.
                Class<?> senderClass = IntentSender.class;
                // Requires a public constructor that takes exactly IIntentSender. Any
                // lookup or construction failure is logged and rethrown unchecked.
                Constructor<?> constructor =
                        senderClass.getConstructor(IIntentSender.class);

                // Anything the installer sends through this IntentSender arrives in send above and
                // lands in intentQueue.
                return (IntentSender) constructor.newInstance(this.callback);
            } catch (Throwable th) {
                UpdateUtils.logException("getIntentSender", th);
                throw new RuntimeException("Create IntentSender instance error.");
            }
        }

        /**
         * Blocks with no timeout until the callback offers an Intent, so the caller waits for as
         * long as the installer takes to answer.
         */
        Intent takeIntent() {
            try {
                return this.intentQueue.take();
            } catch (InterruptedException ex) {
                throw new RuntimeException("Interrupted when invoke take().");
            }
        }

    }

    /**
     * Streams the APK into the session under the entry name "package", from offset 0 with length
     * -1 so no size is declared up front.
     */
    private static void writeApk(PackageInstaller.Session session, File apk) throws UpdateException {
        final int APK_BUFFER_SIZE = 1024 * 4;
        BufferedInputStream bin = null;
        BufferedOutputStream bout = null;
        try {
            // Copy-out the APK stream to the installer session.
            bout = new BufferedOutputStream(
                    session.openWrite("package", 0L, -1L));
            bin = new BufferedInputStream(new FileInputStream(apk));

            byte[] data = new byte[APK_BUFFER_SIZE];
            int count;
            long totalSize = 0L;
            // The loop ends when read returns -1 at end of file.
            while ((count = bin.read(data)) > 0) {
                totalSize += count;
                // Progress is logged when the running total is a multiple of 123 or the read was
                // short. For example, a 10,000-byte file read as 4096, 4096 and 1808 bytes logs
                // only at 10000, because 4096 and 8192 are not multiples of 123.
                if ((totalSize % 123 == 0) || (count < APK_BUFFER_SIZE)) {
                    UpdateUtils.logVerbose("writeApk, " + totalSize + "/" + apk.length());
                }
                bout.write(data, 0, count);
            }
            // Pushes the last buffered bytes into the session stream before the finally block
            // closes it.
            bout.flush();
            UpdateUtils.logError("writeSuccess, " + apk.getName());
        } catch (Throwable ex) {
            UpdateUtils.logException("writeError, " + apk.getName(), ex);
            // Any failure, including a missing file, is rethrown as UpdateException, which
            // install's own catch wraps again.
            throw new UpdateException("installError3", ex);
        } finally {
            // Close errors are printed and swallowed so they do not replace an exception already
            // in flight.
            if (bout != null) {
                try {
                    bout.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            if (bin != null) {
                try {
                    bin.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    private static void handleInstallResult(Context ctx, Intent result) throws UpdateException {
        // A missing status defaults to Integer.MIN_VALUE, which falls into the default branch and
        // throws.
        int status = result.getIntExtra(PackageInstaller.EXTRA_STATUS,
                Integer.MIN_VALUE);
        String message = result.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE);
        switch (status) {
            // The installer needs the user to confirm. The confirmation activity from EXTRA_INTENT
            // is started in a new task because ctx need not be an activity, and the method returns
            // without waiting for the final outcome.
            case PackageInstaller.STATUS_PENDING_USER_ACTION:
                UpdateUtils.logError("parseIntent(pendingUserAction), " + message);
                Intent intent = result.getParcelableExtra(Intent.EXTRA_INTENT);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ctx.startActivity(intent);
                break;
            case PackageInstaller.STATUS_SUCCESS:
                UpdateUtils.logError("parseIntent(success), " + message);
                break;
            default:
                UpdateUtils.logWarn("parseIntent(" + status + "), " + message);
                throw new UpdateException("installError3",
                        "Install error with " + status + ", " + message);
        }
    }

    public static void setInstallPackage(String pkg) {
        installPackage = pkg;
    }

    /**
     * Runs on the calling thread and returns only after the first status Intent arrives, blocking
     * that thread for the whole write and commit.
     */
    public static void install(Context context, File apk) throws UpdateException {
        UpdateUtils.logDebug("install, " + apk);
        PackageInstaller.Session session = null;
        boolean committed = false;
        try {
            PackageManager manager = context.getPackageManager();
            PackageInstaller installer = manager.getPackageInstaller();
            PackageInstaller.SessionParams params =
                    new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL);
            int sessionId = installer.createSession(params);
            // From here on the session exists, and the finally block is responsible for closing
            // it.
            session = installer.openSession(sessionId);
            writeApk(session, apk);

            IntentReceiver receiver = new IntentReceiver();
            // Runs after the APK has been written and before commit, with whatever installPackage
            // currently holds.
            UpdateUtils.removeInstallPath(context, installPackage);
            session.commit(receiver.getIntentSender());
            // Set only after commit returns, so a failure inside commit still leads to abandon
            // below.
            committed = true;

            UpdateUtils.logError("installSuccess, " + apk.getName());
            // An UpdateException thrown by handleInstallResult is caught below and wrapped once
            // more.
            handleInstallResult(context, receiver.takeIntent());
        } catch (Throwable ex) {
            UpdateUtils.logException("installError, " + apk.getName(), ex);
            throw new UpdateException("installError3", ex);
        } finally {
            if (session != null) {
                try {
                    session.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            // A committed session is left to the installer, which may still await the user.
            if (session != null && !committed) {
                try {
                    session.abandon();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }
}
