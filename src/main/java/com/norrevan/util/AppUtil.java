/*
 * Reads two package-manager facts: how many installed packages lack the system flag, and this
 * app's own version name, with an empty string if its own package can't be found.
 */
package com.norrevan.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class AppUtil {

	// 已安装的用户应用个数
	public static int getTotalApp(Context context) {
		int count = 0;
		for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
			// Packages without applicationInfo are skipped rather than counted.
			if (info.applicationInfo != null && (info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
				count++;
			}
		}
		return count;
	}

	// 当前的版本名
	public static String getVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
