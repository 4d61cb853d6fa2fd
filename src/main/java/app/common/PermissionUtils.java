/*
 * Checks for and requests runtime permissions and special settings grants: camera, location with
 * optional Bluetooth, audio, storage, all-files access, battery-optimization exemption, GPS and
 * overlay drawing. Each check or request method returns true when the grant is already present.
 * Otherwise it opens the system prompt or settings screen and returns false, and the caller gets
 * the answer later in onRequestPermissionsResult or onActivityResult with the request code used
 * here. Camera, location and storage requests also show a PermissionDialog kept in the static
 * permissionDialog. Overlay checks pass without asking on low-RAM devices at API 29 or later.
 */
package app.common;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.provider.Settings;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class PermissionUtils {

  /**
   * The tip dialog from the latest camera, location or storage request; each such request replaces
   * it, and it is public so other code can dismiss it.
   */
  public static PermissionDialog permissionDialog;

  /**
   * From API 23 up, and only when this package is not already exempt, opens the system request to
   * exempt it from battery optimization; nothing is returned.
   */
  public static void requestIgnoreBatteryOptimization(Context context) {
    PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !powerManager.isIgnoringBatteryOptimizations(context.getPackageName())) {
      Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
      intent.setData(Uri.parse("package:" + context.getPackageName()));
      context.startActivity(intent);
    }
  }


    /**
     * Opens a vendor security screen for this package with request code 2000, the same code the
     * standard overlay path uses.
     */
    public static void openMeizuAppSecurity(Activity activity) {
        Intent intent = new Intent("com.meizu.safe.security.SHOW_APPSEC");
        intent.setClassName("com.meizu.safe", "com.meizu.safe.security.AppSecActivity");
        intent.putExtra("packageName", activity.getPackageName());
        activity.startActivityForResult(intent, 2000);
    }

    /**
     * Same screen as above, but with request code 2100 to match checkFloatPermission.
     */
    public static void openMeizuAppSecurityForFloat(Activity activity) {
      Intent intent = new Intent("com.meizu.safe.security.SHOW_APPSEC");
      intent.setClassName("com.meizu.safe", "com.meizu.safe.security.AppSecActivity");
      intent.putExtra("packageName", activity.getPackageName());
      activity.startActivityForResult(intent, 2100);

  }
  @SuppressLint("WrongConstant")
  public static boolean checkOverlayPermission(Activity activity) {
     boolean isScopeLowRam = isLowRamDevice(activity);
     int apiVersion = Build.VERSION.SDK_INT;
     if (apiVersion >= Build.VERSION_CODES.Q && isScopeLowRam) {
       return true;
     }
    if (Build.DISPLAY.contains("Flyme")) {
      boolean canDrawOverlays = true;
      // Below API 23 the overlay grant counts as present.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && (!Settings.canDrawOverlays(activity))) {
        canDrawOverlays = false;
      }
      if (!canDrawOverlays) {
        openMeizuAppSecurity(activity);
        return false;
      } else {
        return true;
      }
    } else {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && (!Settings.canDrawOverlays(activity))) {
        try {
          Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.getPackageName()));
          activity.startActivityForResult(intent, 2000);
        } catch (Exception e) {
          e.printStackTrace();
        }
        return false;
      } else {
        return true;
      }
    }
  }

  @SuppressLint("WrongConstant")
  public static boolean checkFloatPermission(Activity activity) {
    boolean isScopeLowRam = isLowRamDevice(activity);
    int apiVersion = Build.VERSION.SDK_INT;
    if (apiVersion >= Build.VERSION_CODES.Q && isScopeLowRam) {
      return true;
    }
    if (Build.DISPLAY.contains("Flyme")) {
      boolean canDrawOverlays = true;
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && (!Settings.canDrawOverlays(activity))) {
        canDrawOverlays = false;
      }
      if (!canDrawOverlays) {
        openMeizuAppSecurityForFloat(activity);
        return false;
      } else {
        return true;
      }
    } else {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && (!Settings.canDrawOverlays(activity))) {
        try {
          Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.getPackageName()));
          activity.startActivityForResult(intent, 2100);
        } catch (Exception e) {
          e.printStackTrace();
        }
        return false;
      } else {
        return true;
      }
    }
  }

  /**
   * When the GPS provider is off, opens the location source settings with request code 1012 and
   * returns false.
   */
  public static boolean requestLocationEnabled(Activity activity) {
    if (!isGpsEnabled(activity)) {
      Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
      activity.startActivityForResult(intent, 1012);
      return false;
    }
    return true;
  }

  public static Boolean isGpsEnabled(Activity activity) {
    LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
    // Checks only the GPS provider, not network location; the boxed result is unboxed by
    // requestLocationEnabled.
    return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
  }
  
  /**
   * Makes the same decision as checkOverlayPermission but never opens a screen.
   */
  public static boolean checkOverlayPermissionQuiet(Activity activity) {
      boolean isScopeLowRam = isLowRamDevice(activity);
      int apiVersion = Build.VERSION.SDK_INT;
      if (apiVersion >= Build.VERSION_CODES.Q && isScopeLowRam) {
        return true;
      }
      if (Build.DISPLAY.contains("Flyme")) {
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && (!Settings.canDrawOverlays(activity))) {
              return false;
          }
          return true;
      }
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
          if (!Settings.canDrawOverlays(activity)) {
              return false;
          } else {
              return true;
          }
      }
      // Below API 23 overlays need no grant.
      return true;
  }

  /**
   * The API 29 branch returns the same value as the else branch, so the result equals
   * ActivityManager.isLowRamDevice() on every version.
   */
  public static boolean isLowRamDevice(Activity activity) {
    ActivityManager activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
    int apiVersion = Build.VERSION.SDK_INT;
    boolean isLowRamDevice = activityManager.isLowRamDevice();
    if (apiVersion >= Build.VERSION_CODES.Q && isLowRamDevice) {
      return true;
    } else {
      return isLowRamDevice;
    }
  }

  public static boolean checkRecordAudioPermission(Activity activity) {
    // A copy-on-write list lets the loop remove granted entries while it walks its own snapshot.
    List<String> deniedPermissions = new CopyOnWriteArrayList<>();
    deniedPermissions.add(Manifest.permission.RECORD_AUDIO);

    for (String permission : deniedPermissions) {
      int checkSelfPermission = ContextCompat.checkSelfPermission(activity.getApplicationContext(), permission);
      if (checkSelfPermission == PackageManager.PERMISSION_GRANTED) {
        deniedPermissions.remove(permission);
      }
    }
    // True only when RECORD_AUDIO is already granted; no prompt is shown.
    return !deniedPermissions.isEmpty() ? false : true;
  }

  public static boolean isAndroid11OrLater() {
       // API level 30 is Android 11.
       return Build.VERSION.SDK_INT >= 30;
  }

  /**
   * Uses the fixed request code 1001 for the camera prompt.
   */
  public static boolean requestCameraPermission(Activity activity) {
    List<String> deniedPermissions = new CopyOnWriteArrayList<>();
    deniedPermissions.add(Manifest.permission.CAMERA);

    for (String permission : deniedPermissions) {
      int checkSelfPermission = ContextCompat.checkSelfPermission(activity.getApplicationContext(), permission);
      if (checkSelfPermission == PackageManager.PERMISSION_GRANTED) {
        deniedPermissions.remove(permission);
      }
    }
    if (!deniedPermissions.isEmpty()) {
      permissionDialog = new PermissionDialog(activity, 1);
      permissionDialog.showPermissionTip();
      String[] deniedArr = new String[deniedPermissions.size()];
      deniedPermissions.toArray(deniedArr);
      ActivityCompat.requestPermissions(activity, deniedArr, 1001);
      return false;
    }

    return true;
  }

  /**
   * Always covers coarse and fine location, and adds three Bluetooth permissions when
   * hasBlePermission is true. Only the ones still denied are requested: with fine granted and
   * coarse denied, only coarse is asked for. The request code comes from the caller.
   */
  public static boolean requestLocationPermissions(Activity activity, int requestCode, boolean hasBlePermission) {
    List<String> deniedPermissions = new CopyOnWriteArrayList<>();
    deniedPermissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
    deniedPermissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
    if (hasBlePermission) {
      deniedPermissions.add(Manifest.permission.BLUETOOTH_SCAN);
      deniedPermissions.add(Manifest.permission.BLUETOOTH_ADVERTISE);
      deniedPermissions.add(Manifest.permission.BLUETOOTH_CONNECT);
    }

    for (String permission : deniedPermissions) {
      int checkSelfPermission = ContextCompat.checkSelfPermission(activity.getApplicationContext(), permission);
      if (checkSelfPermission == PackageManager.PERMISSION_GRANTED) {
        deniedPermissions.remove(permission);
      }
    }
    if (!deniedPermissions.isEmpty()) {
      permissionDialog = new PermissionDialog(activity, 2);
      permissionDialog.showPermissionTip();
      String[] deniedArr = new String[deniedPermissions.size()];
      deniedPermissions.toArray(deniedArr);
      // An exception from requestPermissions is printed, and the method still returns false.
      try {
        ActivityCompat.requestPermissions(activity, deniedArr, requestCode);
      } catch (Exception e) {
        e.printStackTrace();
      }
      return false;
    }

    return true;
  }

  /**
   * Uses request code 1010 and shows no tip dialog, unlike the camera, location and storage
   * requests.
   */
  public static boolean requestRecordAudioPermission(Activity activity) {
    List<String> deniedPermissions = new CopyOnWriteArrayList<>();
    deniedPermissions.add(Manifest.permission.RECORD_AUDIO);

    for (String permission : deniedPermissions) {
      int checkSelfPermission = ContextCompat.checkSelfPermission(activity.getApplicationContext(), permission);
      if (checkSelfPermission == PackageManager.PERMISSION_GRANTED) {
        deniedPermissions.remove(permission);
      }
    }
    if (!deniedPermissions.isEmpty()) {
      String[] deniedArr = new String[deniedPermissions.size()];
      deniedPermissions.toArray(deniedArr);
      ActivityCompat.requestPermissions(activity, deniedArr, 1010);
      return false;
    }
    return true;
  }



    /**
     * From API 30 up, opens the all-files-access settings for a hard-coded package URI unless the
     * access is already held. Below API 30 it returns true.
     */
    public static boolean requestAllFilesAccess(Activity activity, int requestCode) {
      if (Build.VERSION.SDK_INT >= 30) {
          if (!Environment.isExternalStorageManager()) {
              try {

                  Uri uri = Uri.parse("package:com.zalletia.belnenex");
                  Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, uri);
                  activity.startActivityForResult(intent, requestCode);
              } catch (Exception e) {
                  e.printStackTrace();
              }
              return false;
          }
      }
      return true;
    }


  /**
   * Requests read and write external storage with the caller's request code, showing tip type 3
   * while any is denied.
   */
  public static boolean requestStoragePermission(Activity activity, int requestCode) {
    List<String> deniedPermissions = new CopyOnWriteArrayList<>();
    deniedPermissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
    deniedPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);

    for (String permission : deniedPermissions) {
      int checkSelfPermission = ContextCompat.checkSelfPermission(activity.getApplicationContext(), permission);
      if (checkSelfPermission == PackageManager.PERMISSION_GRANTED) {
        deniedPermissions.remove(permission);
      }
    }
    if (!deniedPermissions.isEmpty()) {
      permissionDialog = new PermissionDialog(activity, 3);
      permissionDialog.showPermissionTip();
      String[] deniedArr = new String[deniedPermissions.size()];
      deniedPermissions.toArray(deniedArr);
      ActivityCompat.requestPermissions(activity, deniedArr, requestCode);
      return false;
    }
    return true;
  }
}
