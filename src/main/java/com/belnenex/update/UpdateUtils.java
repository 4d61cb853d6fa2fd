/*
 * Static helpers for an app self-update flow, covering where downloaded APKs live, whether to
 * check for an update, device and app facts for requests, MD5 checks, installing, and a shared
 * log. getUpdateDir decides the folder for every file path, and it depends on the silent flag and
 * on whether a given package is installed, so paths built at download time and at install time
 * agree only while those conditions stay the same. SharedPreferences hold the last check time per
 * app key and two sets of "package:path" install entries, which addInstallPath and
 * removeInstallPath maintain. Every log call goes to logcat at once and to a rotating file through
 * one background thread.
 */
package com.belnenex.update;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import retrofit2.Response;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.ResponseBody;

import app.update.UpdateState;
import app.update.LayoutIds;
import app.update.SystemPropUtils;

/**
 * 工具类
 * <p>
 *  升级SDK的一些工具类方法的封装
 *
 * 含主要功能：
 * 1、APP版本信息获取
 * 2、APK文件的MD5校验
 * 3、设备基本信息获取
 * 4、网络状态检查
 * 5、文件系统操作封装
 * 6、日志系统实现
 * 7、系统兼容性处理
 */
@SuppressWarnings({"UnusedReturnValue", "unused"})
public class UpdateUtils {

    // Built once when the class loads, so every tag carries the pid of the process that first
    // touched this class.
    private static final String processTag = "_BelneNexUpdate(" + android.os.Process.myPid() + ")";

    private static final String externalStoragePath = Environment.getExternalStorageDirectory().getAbsolutePath();
    // The folder is fixed once at class load from UpdateState.getUpdating(); a later change to
    // that state does not move the log.
    private static final String logDir = UpdateState.getUpdating() ? externalStoragePath + "/.vCast/vlog" : externalStoragePath + "/UpdateLog";

    private static String logTag = processTag;
    private static boolean logEnabled = true;
    private static boolean logToFile = true;
    private static String logFilePath = logDir + "/UpdateLog.txt";

    // Rotation copies the live log over this single backup, so at most one older generation is
    // kept.
    private static String backupLogFilePath = logFilePath + ".1";

    // Set only through setSilentMode; getUpdateDir reads it on every call to choose the public
    // Downloads folder over the app cache.
    private static boolean silent = false;

    // All file writes are posted to this one thread, so they run one at a time in posting order
    // and lines from different callers never interleave inside the file.
    private static HandlerThread logThread;
    private static Handler logHandler;
    static {
        // Started in the static initializer so logHandler is usable before the first log call.
        logThread = new HandlerThread("ESUpdateLogthread");
        logThread.start();
        logHandler = new Handler(logThread.getLooper());
    }



    // APK on Android
    static File getApkFile(Context context, String key, int versionCode, String extra) {
        // Name is key_versionCode.apk, or key_versionCode.extra when extra is given, e.g. ("k",
        // 12, null) gives k_12.apk and ("k", 12, "zip") gives k_12.zip, inside the folder
        // getUpdateDir picks right now.
        if (TextUtils.isEmpty(extra)) {
            return new File(getUpdateDir(context), formatString("%s_%d.apk", key, versionCode));
        }
        return new File(getUpdateDir(context), formatString("%s_%d.%s", key, versionCode, extra));
    }

    // temporary for download file
    static File getTempFile(Context context, String key) {
        // Lives in the same folder as the finished file, so both follow the current silent mode
        // and installed-package check.
        return new File(getUpdateDir(context), formatString("%s.temp", key));
    }

    // Throttles update checks per app key using the stored time of the last check that was
    // allowed.
    static boolean shouldCheckUpdate(Context context, String appKey, long minPeriod) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        
        String key = formatString("last_check_time_%s", appKey);
        // A missing entry reads as 0, so the first check for a key passes for any period shorter
        // than the current epoch time.
        long last = prefs.getLong(key, 0);
        long now = System.currentTimeMillis();
        // A period of zero or less disables throttling; e.g. minPeriod 3600000 with the last check
        // 1000 ms ago gives false.
        boolean should = minPeriod <= 0 || now - last > minPeriod;
        if (should) {
            // The time is stored only when the check is allowed, so a refused call does not push
            // the next allowed time further out.
            prefs.edit().putLong(key, now).apply();
            logInfo("shouldCheck, appKey = " + appKey + ": " + (now - last) + " > " + minPeriod);
        } else {
            logWarn("don'tCheck, appKey = " + appKey + ": " + (now - last) + " < " + minPeriod);
        }
        return should;
    }

    // Downloads are used only when both the package named here is installed and silent mode is on;
    // otherwise the app cache folder is used.
    public static File getUpdateDir(Context context) {
        boolean isSCloudExit = isAppInstalled(context, "com.belnenex.sdk.server");
        logDebug("getCacheDir,isSDKExit" + isSCloudExit + ",silent=" + silent);

        if (isSCloudExit && silent) {
            return getDownloadDir();
        } else {
            return getAppCacheDir(context);
        }
    }

    // Grants read and execute to everyone on an .apk so another process can open it; other
    // extensions are refused before anything changes.
    @SuppressLint("SetWorldReadable")
    static void makeExecutable(File target) {
        if (isNotApk(target)) {
            logWarn("notApkFile, " + target);
            return;
        }
        boolean readable = target.setReadable(true, false);
        boolean executable = target.setExecutable(true, false);
        logInfo("setExecutable, " + readable + ", " + executable);
        // The shell chmod is only a fallback for when the File permission calls did not take
        // effect.
        if (target.canRead() && target.canExecute()) {
            logInfo("canReadExecute, " + target);
        } else {
            BufferedReader err = null;
            Process process = null;
            try {
                process = Runtime.getRuntime().exec(formatString("chmod 755 %s\n", target.getAbsolutePath()));
                // Waiting for exit before reading means the error text is complete when it is
                // logged.
                process.waitFor();
                err = new BufferedReader(new InputStreamReader(process.getErrorStream()));
                String line;
                StringBuilder builder = new StringBuilder();
                while ((line = err.readLine()) != null) {
                    builder.append(line).append("\n");
                }
                logInfo("changePermission, result = " + builder.toString());
            } catch (Throwable e) {
                logException("changePermissionError", e);
            } finally {
                if (err != null) {
                    try {
                        err.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (process != null) {
                    try {
                        process.destroy();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    // 获取app的签名哈希
    static String getOwnSignature(Context context) {
        // Returns null instead of throwing when the signature cannot be read.
        return getPackageSignature(context, context.getPackageName());
    }

    static String getPackageSignature(Context context, String appKey) {
        try {
            Context ctx = context.getApplicationContext();
            PackageInfo pi = ctx.getPackageManager().getPackageInfo(appKey, PackageManager.GET_SIGNATURES);
            // Uses the hash code of the first signature only, written as its absolute decimal
            // value, so it is a short fingerprint rather than a certificate digest.
            int hashcode = pi.signatures[0].hashCode();
            return String.valueOf(Math.abs(hashcode));
        } catch (Throwable e) {
            logException("getSimpleSignatureError", e);
        }
        return null;
    }

    static int getVersionCode(Context context) throws UpdateException {
        return getPackageVersionCode(context, context.getPackageName());
    }


    // Any failure, including an unknown package, is logged and rethrown as UpdateException, unlike
    // the name lookup below, which falls back to an empty string.
    static int getPackageVersionCode(Context context, String appKey) throws UpdateException {
        try {
            Context ctx = context.getApplicationContext();
            PackageInfo pi = ctx.getPackageManager().getPackageInfo(appKey, 0);
            return pi.versionCode;
        } catch (Throwable e) {
            logException("getVersionCodeError", e);
            throw new UpdateException("getVersionCodeError", e);
        }
    }

    static String getAppKey(Context context) throws UpdateException {
        return getPackageAppKey(context, context.getPackageName());
    }

    static String getAppName(Context context) {
        return getPackageAppName(context, context.getPackageName());
    }

    static String getPackageAppName(Context context, String appKey) {
        try {
            Context ctx = context.getApplicationContext();
            PackageManager pm = ctx.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(appKey, 0);
            return pi.applicationInfo.loadLabel(pm).toString();
        } catch (Throwable e) {
            logException("getAppNameError", e);
        }

        // Empty string signals that the label could not be loaded.
        return "";
    }

    static String getPackageAppKey(Context context, String appKey) throws UpdateException {
        try {
            Context ctx = context.getApplicationContext();
            PackageInfo pi = ctx.getPackageManager().getPackageInfo(appKey, PackageManager.GET_META_DATA);
            // Reads the manifest meta-data entry; an app with no meta-data at all throws here and
            // becomes UpdateException, while a missing entry returns null.
            return pi.applicationInfo.metaData.getString("belnenex_app_key");
        } catch (Throwable e) {
            logException("getAppKeyError", e);
            throw new UpdateException("getAppKeyError", e);
        }
    }

    // Only two results exist: zh_CN or en_US, with en_US also used on any failure.
    static String getLanguage(Context context) {
        try {
            Configuration config = context.getResources().getConfiguration();
            Locale locale = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? config.getLocales().get(0) : config.locale;
            // Either the language or the country is enough, so zh_TW (language zh) and en_CN
            // (country CN) both give zh_CN.
            if (Locale.CHINA.getLanguage().equals(locale.getLanguage()) || Locale.CHINA.getCountry().equals(locale.getCountry())) {
                return "zh_CN";
            }
        } catch (Throwable e) {
            logException("getLocaleError", e);
        }

        return "en_US";
    }

    // device
    static String getModel() {
        return sanitizeName(Build.MODEL);
    }

    static String getHardware() {
        return sanitizeName(Build.HARDWARE);
    }

    static String getBrand() {
        return sanitizeName(Build.BRAND);
    }

    // The 64-bit list wins when not empty; after sanitizeName, "[arm64-v8a, armeabi-v7a]" becomes
    // "_arm64-v8a_ armeabi-v7a_" because brackets and commas are replaced.
    static String getAbis() {
        String[] supportedAbis = Build.SUPPORTED_64_BIT_ABIS;
        return sanitizeName(supportedAbis.length > 0 ? Arrays.toString(supportedAbis) : Arrays.toString(Build.SUPPORTED_32_BIT_ABIS));
    }

    static String getOsVersion() {
        return sanitizeName(Build.VERSION.RELEASE);
    }

    // serial
    static String resolveSerial(String sn) {
        // The serial file wins; the passed value is used only when the file is missing, unreadable
        // or gives an empty result.
        String addr = readSerialFile();
        return TextUtils.isEmpty(addr) ? sanitizeName(sn) : addr;
    }

    // Reaches the ethernet manager through reflection, as it is not part of the public SDK; any
    // failure gives twelve zeros, and the invoked method may also return null.
    public static String getEthernetMac(Context context) {
        try {
            Class<?> ethClz = Class.forName("android.net.EthernetManager");
            Object ethManager = context.getSystemService("ethernet");
            Method getMacAddress = ethClz.getDeclaredMethod("getMacAddress");
            if (getMacAddress != null) {
                return (String) getMacAddress.invoke(ethManager);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "000000000000";
    }

    // mac address
    static String getMacAddress(Context context) {
        // This first source is tried only on API 33 and up when the device system property checked
        // by isCvteDevice is set.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && isCvteDevice()){
            logDebug("is CVTE machine, Android 13 at least ");
            String macTemp = getEthernetMac(context);
            if(macTemp != null){
                // Colons are removed and letters upper-cased so this source matches the
                // twelve-digit format of the other sources, e.g. aa:bb:cc:dd:ee:ff becomes
                // AABBCCDDEEFF.
                macTemp = macTemp.replaceAll(":", "").toUpperCase(Locale.ENGLISH);
            }
            if (isValidMac(macTemp)) return macTemp;
        }
        // Named interfaces are tried in a fixed order, eth0 then eth1 then eth2, before any other
        // interface is looked at.
        String macETH0 = getMacByInterface("eth0");
        if (isValidMac(macETH0)) return macETH0;
        String macETH1 = getMacByInterface("eth1");
        if (isValidMac(macETH1)) return macETH1;
        String macETH2 = getMacByInterface("eth2");
        if (isValidMac(macETH2)) return macETH2;

        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            String mac;
            while(interfaces.hasMoreElements()) {
                NetworkInterface interf = interfaces.nextElement();
                String name = interf.getName();
                byte[] macBytes = interf.getHardwareAddress();
                // Only 6-byte hardware addresses count; loopback and other interfaces with no
                // address are skipped.
                if (macBytes == null || macBytes.length != 6) {
                    continue;
                }
                StringBuilder builder = new StringBuilder();
                for (byte b : macBytes) {
                    // Masking gives a value 0 to 255, so each byte prints as exactly two hex
                    // digits, e.g. bytes 0A 1B 2C 3D 4E 5F give 0A1B2C3D4E5F.
                    builder.append(formatString("%02x", b & 0xff));
                }
                mac = builder.toString().toUpperCase(Locale.getDefault());
                logInfo("getMacAddress(" + name + "), " + mac);
                if (isValidMac(mac)) return mac;
            }
        } catch (Throwable e) {
            logException("getMacAddressError", e);
        }

        // Twelve zeros is the result when no source yields a usable address.
        return "000000000000";
    }

    // 全零等占位地址视为无效
    private static boolean isValidMac(String mac) {
        // Rejects exactly two fixed strings; any other text, including null, counts as valid.
        return !"000000000000".equals(mac) && !"000020000000".equals(mac);
    }

    /**
     * 通过网络接口取得mac地址
     * @return mac地址
     */
    private static String getMacByInterface(String interfaceName) {
        // Each failure path returns twelve zeros, which isValidMac then rejects so the caller
        // moves on to the next source.
        String tag = "getMacAddressByName(" + interfaceName + ")";
        try {
            NetworkInterface interf = NetworkInterface.getByName(interfaceName);
            if (interf == null) {
                logWarn(tag + ", interfaceNull");
                return "000000000000";
            }
            byte[] macBytes = interf.getHardwareAddress();
            if (macBytes == null || macBytes.length != 6) {
                logWarn(tag + ", addressNull");
                return "000000000000";
            }
            StringBuilder builder = new StringBuilder();
            for (byte b : macBytes) {
                builder.append(formatString("%02x", b & 0xff));
            }
            String mac = builder.toString().toUpperCase(Locale.getDefault());
            logInfo(tag + ", " + mac);
            return mac;
        } catch (Throwable e) {
            logException(tag, e);
        }

        return "000000000000";
    }

    // network
    static boolean isNetworkConnected(Context context) {
        // Counts a network as connected by its transport type alone: Wi-Fi, cellular, ethernet or
        // Bluetooth.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Network network = connectivityManager.getActiveNetwork();
            // No active network means offline before capabilities are even read.
            if (network == null) {
                return false;
            }
            NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(network);
            return capabilities != null &&
                    (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH));
        }

        // Below API 23 the older NetworkInfo state decides.
        @SuppressWarnings("deprecation")
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        return !(activeNetwork == null || !activeNetwork.isConnected());
    }

    static void logVerbose(String msg) {
        writeLog(Log.VERBOSE, msg);
    }

    static void logDebug(String msg) {
        writeLog(Log.DEBUG, msg);
    }

    static void logInfo(String msg) {
        writeLog(Log.INFO, msg);
    }

    static void logWarn(String msg) {
        writeLog(Log.WARN, msg);
    }

    static void logError(String msg) {
        writeLog(Log.ERROR, msg);
    }

    // Exceptions are logged at WARN level together with their stack trace.
    static void logException(String msg, Throwable e) {
        String stackTrace = Log.getStackTraceString(e);
        // Log.getStackTraceString returns an empty string for some throwables, such as those
        // caused by an unknown host, so the exception text is used instead.
        if(TextUtils.isEmpty(stackTrace)) {
            stackTrace = e.toString();
        }
        msg = msg + ", " + stackTrace;
        writeLog(Log.WARN, msg);
    }

    // Reads the version code from a download file name, returning 0 when the name does not
    // qualify.
    static int getApkVersion(String filePath, String packageName) {

        // The name must start with packageName and also match 32 letters or digits at its start,
        // so a match needs packageName to be a prefix of that 32-character key, e.g. the key
        // itself.
        if (!filePath.startsWith(packageName)) {
            return 0;
        }

        Pattern pattern;
        String patternString;

        // Matches key_123.apk and gives 123; a digit run too large for int makes parseInt throw
        // NumberFormatException, which is not caught here.
        patternString = "^[A-Za-z0-9]{32}_(\\d+)\\.apk$";
        pattern = Pattern.compile(patternString);
        Matcher matcher = pattern.matcher(filePath);
        if (matcher.find() && matcher.groupCount() == 1) {
            String vCode = matcher.group(1);
            return TextUtils.isDigitsOnly(vCode) ? Integer.parseInt(vCode) : 0;
        }

        // Second form for an in-progress download, e.g. key_123.apk.temp gives 123.
        patternString = "^[A-Za-z0-9]{32}_(\\d+)\\.apk.temp$";
        pattern = Pattern.compile(patternString);
        matcher = pattern.matcher(filePath);
        if (matcher.find() && matcher.groupCount() == 1) {
            String vCode = matcher.group(1);
            return TextUtils.isDigitsOnly(vCode) ? Integer.parseInt(vCode) : 0;
        }

        return 0;
    }

    static boolean isValidAppKey(String appKey) {
        // Exactly 32 ASCII letters or digits; 31 or 33 characters, or any symbol, fail.
        return !TextUtils.isEmpty(appKey) && Pattern.compile("^[A-Za-z0-9]{32}$").matcher(appKey).matches();
    }

    static void logDisplayInfo(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        logDebug("displayInfo: " + metrics.density + " - " + metrics.densityDpi + ", " + metrics.widthPixels + " - " + metrics.heightPixels);
    }

    static String getCurrentTimeString() {
        // Creating the formatter per call means no SimpleDateFormat instance, which is not
        // thread-safe, is shared between the log thread and callers.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault()).format(System.currentTimeMillis());
    }


    // Replaces each quote, punctuation, slash, pipe, bracket or brace character with an
    // underscore, e.g. A(B)/C becomes A_B__C; null and empty input are returned unchanged.
    static String sanitizeName(String input) {
        return TextUtils.isEmpty(input) ? input : Pattern.compile("'|\"|,|;|\\?|!|`|~|\\^|\\\\|/|\\||=|\\*|@|\\(|\\)|\\[|]|\\{|\\}|\\<|>").matcher(input).replaceAll("_");
    }

    // Uses the default locale, so the same format can produce different text on devices with
    // different locale settings.
    static String formatString(String fmt, Object ... args) {
        return String.format(Locale.getDefault(), fmt, args);
    }

    // Text after the last dot: a.tar.gz gives gz, file. gives an empty string, and a name with no
    // dot gives an empty string.
    private static String getFileExtension(String fileName) {
        if (!fileName.contains(".")) {
            return "";
        }
        return fileName.substring(fileName.lastIndexOf(".") + 1);
    }

    // sign
    private static String getFileMd5(File file) {
        // Directories and missing paths give null, which checkMd5 then treats as a mismatch.
        if (!file.isFile()) {
            return null;
        }

        BufferedInputStream is = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            is = new BufferedInputStream(new FileInputStream(file));
            // Reads in 1 KB chunks so a large APK is never loaded into memory whole.
            byte[] buffer = new byte[1024];
            int len;
            while ((len = is.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }

            byte[] digestArr = digest.digest();
            StringBuilder builder = new StringBuilder();
            for (byte b : digestArr) {
                builder.append(formatString("%02x", b & 0xff));
            }
            // Upper-case 32-digit hex, so an expected digest written in lower case will not
            // compare equal.
            return builder.toString().toUpperCase(Locale.getDefault());
        } catch (Throwable e) {
            logException("getMD5CodeError", e);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return null;
    }

    // Joins all lines without separators and keeps the text before the first colon, sanitized.
    private static String readSerialFile() {
        String serialPath = "/system/ecloud/ecloud.user.sn";
        File file = new File(serialPath);
        if (file.exists() && file.canRead()) {
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new FileReader(file));
                String line;
                StringBuilder builder = new StringBuilder();
                while ((line = reader.readLine()) != null) {
                    builder.append(line);
                }
                String content = builder.toString();
                String[] ss = content.split(":");
                // split always returns at least one element, so an empty file yields an empty
                // string, which resolveSerial then replaces with its fallback.
                if (ss.length > 0) {
                    return sanitizeName(ss[0]);
                }
            } catch (Throwable e) {
                logException("getSerialError", e);
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return null;
    }

    // Null becomes an empty string; both branches give standard Base64 with no line breaks, so
    // output does not depend on API level, and bytes use the platform default charset.
    static String encodeBase64(String data) {
        if (data == null) {
            return "";
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return Base64.getEncoder().encodeToString(data.getBytes());
        }
        return android.util.Base64.encodeToString(data.getBytes(), android.util.Base64.NO_WRAP);
    }

    // One-letter level for the file log line; any unknown level is shown as V.
    private static String levelTag(int level) {
        switch (level) {
            case Log.VERBOSE:
                return "V";
            case Log.DEBUG:
                return "D";
            case Log.INFO:
                return "I";
            case Log.WARN:
                return "W";
            case Log.ERROR:
                return "E";
            case Log.ASSERT:
                return "A";
            default:
                return "V";
        }
    }

    // Nothing is logged anywhere while logging is disabled or UpdateState reports an install in
    // progress.
    private static void writeLog(int level, String msg) {
        if (logEnabled && UpdateState.getInstalling() == false) {
            Log.println(level, logTag, msg);
            if (logToFile) {
                // The file write is queued on the log thread so callers never wait on disk I/O;
                // the timestamp is taken when the task runs, not when the message was logged.
                logHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Any failure while writing is swallowed so a logging problem cannot reach
                        // the log thread's looper.
                        try {
                            String time = getCurrentTimeString();
                            String construct = time + " [" + levelTag(level) + "/" + logTag + "] " + msg;
                            writeLogToFile(construct);
                        } catch (Exception ignored) { }
                    }
                });
            }
        }
    }

    private static void writeLogToFile(String msg) {
        boolean updateFile = true;
        File tempFile = new File(logFilePath);
        File dir = tempFile.getParentFile();

        // Creates the log folder on first use; if it cannot be made, the line is dropped.
        if (dir == null || (!dir.exists() && !dir.mkdirs())) {
            Log.w("BelneNexUpdate_SaveLog", "mkdirsFailure, " + dir);
            return;
        }

        // An existing file that cannot be written is left alone and the line is dropped.
        if (tempFile.exists() && !tempFile.canWrite()) {
            Log.w("BelneNexUpdate_SaveLog", tempFile + ", canRead = " + tempFile.canRead() + ", canWrite = " + tempFile.canWrite());
            return;
        }

        // Rotation happens once the file passes 5 * 1024 * 1024 = 5242880 bytes: it is copied over
        // the backup, then reopened in overwrite mode so this line starts a fresh file.
        File oldFile = new File(backupLogFilePath);
        //判断文件的存储空间
        if (tempFile.length() > 5 * 1024 * 1024) {
            // If the copy fails the line is dropped and the large file is kept, so no log is lost
            // by truncation.
            if (!copyFile(tempFile, oldFile)) {
                return;
            }
            updateFile = false;
        }
        BufferedWriter writer = null;
        try {
            writer = new BufferedWriter(new FileWriter(tempFile, updateFile));
            writer.write(msg);
            writer.newLine();
        } catch (IOException e) {
            Log.w("BelneNexUpdate_SaveLog", "writeFileError, " + Log.getStackTraceString(e));
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // Overwrites newFile with the full contents of oldFile and returns false on any I/O error.
    private static boolean copyFile(File oldFile, File newFile) {

        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        try {
            bis = new BufferedInputStream(new FileInputStream(oldFile));
            bos = new BufferedOutputStream(new FileOutputStream(newFile));

            byte[] buff = new byte[1024];
            int len = -1;

            while ((len = bis.read(buff)) != -1) {
                bos.write(buff, 0, len);
            }

            bos.flush();

            Log.e("BelneNexUpdate_SaveLog", "copyFileSuccess");
            return true;
        } catch (IOException e) {
            Log.w("BelneNexUpdate_SaveLog", "copyFileError, " + Log.getStackTraceString(e));
            return false;
        } finally {
            if (bis != null) {
                try {
                    bis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // The application context is not an activity, so the NEW_TASK flag is needed to start the
    // screen from it; the receiver must read the same two extra keys.
    static void startUpdateActivity(Context context, String title, ServerInfo serverInfo) {
        context = context.getApplicationContext();
        Intent intent = new Intent(context, UpdateActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("server_info", serverInfo);
        intent.putExtra("update_title", title);
        context.startActivity(intent);
    }

    // Returns true once the installer intent is started without error, not when the install
    // finishes; anything other than an .apk is refused.
    static boolean installApk(Context context, File apkFile) {
        if (isNotApk(apkFile)) {
            logWarn("notApkFile, " + apkFile);
            return false;
        }

        // A boolean resource chooses between a content URI from FileProvider and a plain file URI.
        boolean useFileProvider = context.getResources().getBoolean(LayoutIds.mainLayout);
        if (!useFileProvider) {
            // Without FileProvider, the StrictMode check is turned off first so a file URI on API
            // 24 and up does not throw when sent.
            disableFileUriExposure();
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Uri uri;
        if (useFileProvider && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The authority is the package name plus .fileprovider and must match a provider
            // declared in the manifest, or getUriForFile throws.
            String fileProvider = context.getPackageName() + ".fileprovider";
            uri = FileProvider.getUriForFile(context, fileProvider, apkFile);
        } else {
            uri = Uri.fromFile(apkFile);
        }

        String type = getMimeType(apkFile);
        intent.setDataAndType(uri, type);
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            logException("openApkError", e);
        }
        return false;
    }

    private static void disableFileUriExposure() { // 兼容低版本
        // The StrictMode method is hidden, so it is called through reflection, and only from API
        // 24 on; failures are logged and ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                StrictMode.class.getDeclaredMethod("disableDeathOnFileUriExposure").invoke(null);
            } catch (Exception e) {
                logException("enableFileUriError", e);
            }
        }
    }

    private static boolean isNotApk(File apkFile) {
        return !getLowerExtension(apkFile).equals("apk");
    }

    static String getMimeType(File file) {
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(getLowerExtension(file));
        return !(mime == null || TextUtils.isEmpty(mime)) ? mime : "*/*";
    }

    private static String getLowerExtension(File file) {
        return getFileExtension(file.getName()).toLowerCase(Locale.getDefault());
    }

    // Records a package:path entry in one of two preference sets, chosen by the server flag, so a
    // later step can find and remove it.
    static void addInstallPath(Context context, ServerInfo serverInfo) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());

        Set<String> paths;
        String tag;
        if (serverInfo.isUpdateFlag4()) {
            paths = prefs.getStringSet("silent_install_paths", null);
            tag = "addInstallPaths1";
        } else {
            paths = prefs.getStringSet("silent_install_paths2", null);
            tag = "addInstallPaths2";
        }
        logDebug(tag + ", paths = " + paths + ", context=" + context.getApplicationContext());
        // The stored set must not be changed in place: a copy is put back.
        if (paths == null) {
            paths = new HashSet<>();
        } else {
            paths = new HashSet<>(paths);
        }

        String appKey = serverInfo.getAppKey();
        int verCode = serverInfo.getVersionCode();
        String ext = serverInfo.getDownloadPath();
        // The path is built the same way as the downloaded file, so it matches only if the update
        // folder has not changed since the download.
        String path = getApkFile(context, appKey, verCode, ext).getAbsolutePath();

        // Entries look like com.example:/path/key_12.apk; adding the same text twice keeps one
        // entry.
        paths.add(serverInfo.getPackageName() + ":" + path);

        SharedPreferences.Editor editor = serverInfo.isUpdateFlag4() ? prefs.edit().putStringSet("silent_install_paths", paths) : prefs.edit().putStringSet("silent_install_paths2", paths);
        editor.apply();
    }

    // Looks only at the top activity of each task the system returns, which on newer platforms are
    // only tasks the caller is allowed to see.
    static boolean isAppRunning(Context context, String targetPkName) {//如果后台进程有该包名进程为在运行。

        ActivityManager manager = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> list = manager.getRunningTasks(Integer.MAX_VALUE);

        for (ActivityManager.RunningTaskInfo info : list) {
            if (info.topActivity != null && targetPkName.equals(info.topActivity.getPackageName())) {
                logInfo("targetAppRunning, " + info.topActivity + ", " + targetPkName);
                return true;
            }
            logVerbose("othersAppRunning, " + info.topActivity + ", " + targetPkName);
        }
        return false;
    }

    // An unknown package throws inside getPackageInfo, is logged at error level, and gives false.
    static boolean isAppInstalled(Context context, String appKey) {//检测该包名的apk 有安装。

        boolean installed = false;
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo packageInfo = manager.getPackageInfo(appKey, 0);
            if (packageInfo != null) {
                installed = true;
            }
            logDebug("isAppExists ret=" + installed);
        } catch (Exception e) {
            logError("isAppExist error=" + e.getMessage());
        }
        return installed;
    }

    // Public shared Downloads folder on external storage, used in silent mode.
    static File getDownloadDir() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
    }

    // From API 24, the external Android/data/<package>/cache path is used and created if needed;
    // if that fails, the context's external cache folder is tried, then the internal files folder.
    static File getAppCacheDir(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            final String cacheDir = Environment.getExternalStorageDirectory() + "/Android/data/" + context.getPackageName() + "/cache";
            File dir = new File(cacheDir);
            if (dir.exists()) {
                return dir;
            }

            if (dir.mkdirs() && dir.exists()) {
                return dir;
            } else {
                File cache = context.getExternalCacheDir();
                if (cache != null) {
                    return cache;
                } else {
                    return context.getFilesDir();
                }
            }
        }

        // Below API 24 the internal files folder is used.
        return context.getFilesDir();
    }

    static boolean deleteFile(File file) {
        // True when the file is gone afterwards, including when it never existed.
        return !file.exists() || file.delete();
    }

    static void showToastRes(Context context, int resId, Object... args) {
        // The args fill the format placeholders of the string resource.
        Toast.makeText(context.getApplicationContext(), context.getString(resId, args), Toast.LENGTH_SHORT).show();
    }

    static void showToast(Context context, int resId) {
        Toast.makeText(context.getApplicationContext(), resId, Toast.LENGTH_SHORT).show();
    }

    static String getUserName(Context context) {
        // Reads a global setting; unset or empty gives an empty string, otherwise the value is
        // sanitized.
        String userName = Settings.Global.getString(context.getContentResolver(), "es_user_name");
        return TextUtils.isEmpty(userName) ? "" : sanitizeName(userName);
    }

    static String getDeviceId(Context context) {
        String deviceId = Settings.Global.getString(context.getContentResolver(), "es_device_id");
        return TextUtils.isEmpty(deviceId) ? "" : sanitizeName(deviceId);
    }

    // Returns the error body text only for unsuccessful responses; a success, a missing body or a
    // read failure gives null.
    static String getResponseBody(Response<?> response) {
        if (!response.isSuccessful()) {
            ResponseBody body = response.errorBody();
            if (body != null) {
                try {
                    // Reading the body consumes it, so it can be read only once.
                    return body.string();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    // A null expected digest skips the check; otherwise a missing file or any difference,
    // including letter case, throws.
    static void checkMd5(File file, String md5) throws UpdateException {
        String fMd5 = getFileMd5(file);
        if (md5 != null && !md5.equals(fMd5)) {
            logWarn("md5CodeDiffer: " + fMd5 + " != " + md5);
            throw new UpdateException("md5CodeDiffer", formatString("MD5Code Error! (%s vs %s)", fMd5, md5));
        }
    }

    static void removeInstallPath(Context context, String appKey) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        Set<String> paths;
        String pathName;
        String tag;
        // The first set is used whenever it exists, even if it lacks this key; the second is
        // consulted only when the first is absent.
        GetPathByName:
        {
            pathName = "silent_install_paths";
            paths = prefs.getStringSet("silent_install_paths", null);
            if (paths != null) {
                tag = "removeInstallPaths1";
                break GetPathByName;
            }

            pathName = "silent_install_paths2";
            paths = prefs.getStringSet("silent_install_paths2", null);
            tag = "removeInstallPaths2";
        }
        logDebug(tag + ", paths = " + paths + ", value = " + appKey + ", context=" + context.getApplicationContext());

        if (paths == null) {
            return;
        }

        String existKV = "";
        for (String kv : paths) {
            // Takes the first entry that starts with appKey: or merely contains appKey anywhere,
            // so com.a also matches an entry for com.ab; only that one entry is removed.
            if (kv.startsWith(appKey + ":")||kv.contains(appKey)) {
                existKV = kv;
                break;
            }
        }
        logDebug(tag + ", existKV = " + existKV);

        if (!TextUtils.isEmpty(existKV)) {
            // Copied before removing because the set returned by getStringSet must not be changed
            // in place.
            paths = new HashSet<>(paths);
            paths.remove(existKV);
            // The preference key is deleted once its set is empty instead of storing an empty set.
            SharedPreferences.Editor editor = paths.isEmpty() ? prefs.edit().remove(pathName) : prefs.edit().putStringSet(pathName, paths);
            editor.apply();
            logDebug(tag + ",paths=" + paths);
        }
    }

    // True only when the unknown-sources settings screen was launched (API 26 and up without
    // permission); false when permission is already granted, on older versions, or when launching
    // fails.
    static boolean requestInstallPermission(Activity activity) {
        int version = Build.VERSION.SDK_INT;
        if (version >= Build.VERSION_CODES.O) {
            if (!activity.getPackageManager().canRequestPackageInstalls()) {
                try {
                    Uri uri = Uri.parse("package:" + activity.getPackageName());
                    Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, uri);
                    // The result arrives in the activity's onActivityResult under request code
                    // 1001.
                    activity.startActivityForResult(intent, 1001);
                    logInfo("requestUnknownSources, " + uri);
                    return true;
                } catch (Exception e) {
                    logWarn("WTF, ACTION_MANAGE_UNKNOWN_APP_SOURCES not supported!!!");
                    return false;
                }
            }
            logInfo("canRequestInstalls, " + version);
        }
        return false;
    }

    /*
     *  判断是否是 CVTE 平台的机子
     */
    static boolean isCvteDevice(){
        // True whenever the property read here is non-empty, whatever its value.
        return !TextUtils.isEmpty(SystemPropUtils.get("ro.cvte.ic", ""));
    }

    // Changes the folder getUpdateDir picks, so it should be set before any download path is built
    // and left unchanged until install.
    public static void setSilentMode(boolean s){
        silent = s;
    }
}
