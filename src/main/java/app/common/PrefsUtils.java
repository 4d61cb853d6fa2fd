/*
 * Reads and writes typed values in the private SharedPreferences file named "config". The first
 * call to any method opens that file and caches it in a static field; later calls reuse it
 * whatever Context they pass. Writes use commit(), which saves before returning.
 */
package app.common;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsUtils {
  /**
   * Null until the first read or write opens the file.
   */
  private static SharedPreferences prefs = null;

  public static boolean readBoolean(Context c, String key, boolean defval) {
    if (prefs == null) {
      prefs = c.getSharedPreferences("config", Context.MODE_PRIVATE);
    }
    return prefs.getBoolean(key, defval);
  }

  public static int readInt(Context c, String key, int defaultVal) {
    if (prefs == null) {
      prefs = c.getSharedPreferences("config", Context.MODE_PRIVATE);
    }
    return prefs.getInt(key, defaultVal);
  }

  /**
   * Boxed Long: a null defaultVal throws when unboxed for getLong.
   */
  public static Long readLong(Context c, String key, Long defaultVal) {
    if (prefs == null) {
      prefs = c.getSharedPreferences("config", Context.MODE_PRIVATE);
    }
    return prefs.getLong(key, defaultVal);
  }

  public static String readString(Context c, String key, String defaultVal) {
    if (prefs == null) {
      prefs = c.getSharedPreferences("config", Context.MODE_PRIVATE);
    }
    return prefs.getString(key, defaultVal);
  }

  public static void writeBoolean(Context c, String key, boolean value) {
    if (prefs == null) {
      prefs = c.getSharedPreferences("config", Context.MODE_PRIVATE);
    }
    // commit() blocks until the value is stored and returns a success flag, which is not used
    // here.
    prefs.edit().putBoolean(key, value).commit();
  }

  public static void writeInt(Context c, String key, int value) {
    if (prefs == null) {
      prefs = c.getSharedPreferences("config", Context.MODE_PRIVATE);
    }
    prefs.edit().putInt(key, value).commit();
  }

  public static void writeLong(Context c, String key, Long value) {
    if (prefs == null) {
      prefs = c.getSharedPreferences("config", Context.MODE_PRIVATE);
    }
    prefs.edit().putLong(key, value).commit();
  }

  public static void writeString(Context c, String key, String value) {
    if (prefs == null) {
      prefs = c.getSharedPreferences("config", Context.MODE_PRIVATE);
    }
    prefs.edit().putString(key, value).commit();
  }
}
