/*
 * Static helpers that read the app label from resources and the version code and name from the
 * package manager for a fixed package id, falling back to -1 or an empty string when that package
 * is not found.
 */
package com.jalrinor.pay;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public final class AppInfo
{
  public static String apkName = "QuanPay_N_T.apk";

  public static String getAppName(Context context) {
    return context.getResources().getText(R.string.app_name).toString();
  }

  public static int getVersionCode(Context context) {
    // -1 is what callers get when the lookup throws NameNotFoundException.
    int versionCode = -1;
    try
    {
      versionCode = context.getPackageManager().getPackageInfo("com.jalrinor.pay", 0).versionCode;
      return versionCode;
    } catch (PackageManager.NameNotFoundException e) {
      // keep the default when the package is not found
    }
    return versionCode;
  }

  public static String getVersionName(Context context)
  {
    // Returned only when the lookup throws; otherwise versionName is passed back as the package
    // manager gives it.
    String str = "";
    try
    {
      PackageInfo packageInfo = context.getPackageManager().getPackageInfo("com.jalrinor.pay", 0);
      return packageInfo.versionName; } catch (PackageManager.NameNotFoundException e) {
      // keep the default when the package is not found
    }
    return str;
  }
}
