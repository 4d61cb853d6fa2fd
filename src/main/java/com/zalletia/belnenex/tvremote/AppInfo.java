/*
 * Holds one app entry filled in by AppsInfoCache.parseApps; strings start empty, type starts at 1
 * and iconBytes starts null.
 */
package com.zalletia.belnenex.tvremote;

public class AppInfo
{
  public String className;
  public byte[] iconBytes;
  public String label;
  final AppsInfoCache owner;
  public String packageName;
  public int type;
  
  public AppInfo(AppsInfoCache owner)
  {
    this.owner = owner;
    label = "";
    packageName = "";
    className = "";
    type = 1;
    iconBytes = null;
  }
}
