/*
 * Builds a list of storage roots: the primary external storage directory first, then each mount
 * point from /proc/mounts whose device, file system type and path pass fixed prefix and type
 * filters, with duplicates skipped. A read error ends the scan, and whatever was collected is
 * returned. The reader is closed through closeQuietly either way.
 */
package com.zalletia.escreen.util;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.StringTokenizer;

public class StorageUtils
{
  public StorageUtils() {}
  
  public static ArrayList getStorageVolumes()
  {
    BufferedReader reader = null;
    ArrayList<File> rlt = new ArrayList();
    

    String slotsPath = Environment.getExternalStorageDirectory().getPath();
    rlt.add(new File(slotsPath));
    

    List<String> vfsTypes = Arrays.asList(new String[] { "vfat", "exfat", "sdcardfs", "fuse", "ntfs", "fat32", "ext3", "ext4", "esdfs" });
    List<String> ignoredTypes = Arrays.asList(new String[] { "tmpfs" });
    String[] in_secondPS = { "/mnt", "/Removable" };
    String[] ignoredPS = { "/mnt/secure", "/mnt/shell", "/mnt/asec", "/mnt/obb", "/mnt/runtime", "/mnt/media_rw", "/storage/emulated" };
    String[] deviceS = { "/dev/block/vold", "/dev/fuse", "/mnt/media_rw/extSdCard" };
    try
    {
      reader = new BufferedReader(new FileReader("/proc/mounts"));
      String line;

      while ((line = reader.readLine()) != null)
      {
        // Each /proc/mounts line starts with device, mount point and file system type, separated
        // by spaces; for example "/dev/fuse /storage/sdcard1 fuse ..." passes every check and is
        // added.
        StringTokenizer tokens = new StringTokenizer(line, " ");
        String device = tokens.nextToken();
        String mountPoint = tokens.nextToken();
        String fsType = tokens.nextToken();
        if (!slotsPath.equals(mountPoint))
        {
          if (!rlt.contains(new File(mountPoint)))
          {
            if (!ignoredTypes.contains(fsType))
            {
              if (!startsWithAny(ignoredPS, mountPoint))
              {
                // The device must start with a deviceS prefix, and then either the type is in
                // vfsTypes or the mount point lies under in_secondPS.
                if ((startsWithAny(deviceS, device)) && ((vfsTypes.contains(fsType)) || (startsWithAny(in_secondPS, mountPoint))))
                {
                  rlt.add(new File(mountPoint));
                }
              }
            }
          }
        }
      }
    } catch (FileNotFoundException e) {
    } catch (IOException e) {
    } finally {
      closeQuietly(reader);
    }

    return rlt;
  }
  
  /**
   * Returns true only when a non-null stream closed without an IOException; null gives false.
   */
  public static boolean closeQuietly(Closeable in)
  {
    boolean flag = false;
    
    if (in != null) {
      try {
        in.close();
        flag = true;
      }
      catch (IOException e) {}
    }
    
    return flag;
  }
  
  /**
   * Plain prefix test, so "/mnt" also matches "/mntx"; an empty pattern array gives false.
   */
  static boolean startsWithAny(String[] pattern, String path)
  {
    boolean has = false;
    for (String p : pattern) {
      if (path.startsWith(p)) {
        has = true;
        break;
      }
    }
    return has;
  }
}
