/*
 * Static helpers for four jobs: reading and writing the app's default shared preferences, looking
 * up file extensions and MIME types, asking the media scanner to index a file, and decoding URLs.
 * getMimeType builds on getFileExtension, and isImageFile builds on getMimeType, so a change to
 * extension parsing affects all three.
 */
package app.common;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public final class AppUtils {

  /**
   * Reads from the default SharedPreferences for the context's package; def comes back when the
   * key is absent.
   */
  public static boolean getDefaultBoolean(Context context, String key, boolean def) {
    SharedPreferences config = PreferenceManager.getDefaultSharedPreferences(context);
    return config.getBoolean(key, def);
  }

  /**
   * Lowercases the whole name and returns the text after the last dot. For example, "Photo.JPG"
   * gives "jpg" and "a.tar.gz" gives "gz". A name with no dot, or one ending in a dot, gives "".
   */
  public static String getFileExtension(File file) {
    String name = file.getName().toLowerCase();
    if (!name.contains(".")) {
      return "";
    }
    return name.substring(name.lastIndexOf(".") + 1);
  }

  public static String getMimeType(File file) {
    String ext = getFileExtension(file);
    String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
    return TextUtils.isEmpty(mimeType) ? "*/*" : mimeType;
  }

  public static String getDefaultString(Context context, String key, String def) {
    SharedPreferences config = PreferenceManager.getDefaultSharedPreferences(context);
    return config.getString(key, def);
  }

  public static boolean isImageFile(File file) {
    // Needs an existing regular file; the test uses only the extension-derived type, not the
    // file's contents.
    return file != null && file.isFile() && getMimeType(file).contains("image/");
  }

  public static void putDefaultBoolean(Context context, String key, boolean value) {
    SharedPreferences config = PreferenceManager.getDefaultSharedPreferences(context);
    // apply() saves in the background, while readers see the new value in memory at once.
    config.edit().putBoolean(key, value).apply();
  }

  public static void putDefaultString(Context context, String key, String value) {
    SharedPreferences config = PreferenceManager.getDefaultSharedPreferences(context);
    config.edit().putString(key, value).apply();
  }

  /**
   * Sends a broadcast carrying the file's URI so the media scanner indexes it and it appears in
   * media listings.
   */
  public static void scanMediaFile(Context context, File file) {
    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
    Uri uri = Uri.fromFile(file);
    intent.setData(uri);
    context.sendBroadcast(intent);
  }

  public static String decodeUrl(String url) {
    if (url == null || url.equals("")) {
      return "";
    }
    try {
      // Encodes with the platform default charset, reads the bytes back as UTF-8, then
      // percent-decodes. "a%20b+c" gives "a b c". Null or empty input gives "", as does an
      // unsupported encoding.
      return URLDecoder.decode(new String(url.getBytes(), "UTF-8"), "UTF-8");
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }
    return "";
  }
}
