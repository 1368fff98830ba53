/*
 * Package actions for the app manager: checking the system flag, uninstalling or disabling through
 * pm in a root shell, deleting an APK file from /system, or handing an uninstall to the system
 * dialog. Every root action goes through runAsRoot, which looks for an su binary in SU_DIRS, pipes
 * the commands into it and turns the shell's exit status into a boolean.
 */
package com.norrevan.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import java.io.DataOutputStream;
import java.io.File;

public class PackageUtils {

	/** su 在已root手机上的常见位置 */
	private static final String[] SU_DIRS = { "/system/bin/", "/system/xbin/", "/sbin/", "/su/bin/", "/system/sbin/",
			"/vendor/bin/" };

	public static boolean isSystemApplication(PackageManager packageManager, String packageName) {
		try {
			ApplicationInfo app = packageManager.getApplicationInfo(packageName, 0);
			return (app.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
		} catch (PackageManager.NameNotFoundException e) {
			// An unknown package counts as not a system app.
			return false;
		}
	}

	/** 用root卸载 */
	public static boolean uninstallNormal(Context context, String packageName) {
		return runAsRoot("pm uninstall " + packageName);
	}

	/** 用root停用(系统应用) */
	public static boolean disableAPP(Context context, String packageName) {
		return runAsRoot("pm disable " + packageName);
	}

	/** 用root删掉系统分区里的安装包；文件不在了才算成功 */
	public static boolean uninstallSilent(Context context, String path) {
		// Remount, delete and remount run in one shell session; the shell's result is ignored and
		// success is judged only by whether the file is gone afterwards.
		runAsRoot("mount -o remount,rw /system", "rm -f '" + path + "'", "mount -o remount,ro /system");
		return !new File(path).exists();
	}

	/** 打开系统的卸载界面 */
	public static void delete(Context context, String packageName) {
		// Only asks the user to confirm; returns at once without knowing whether the app was
		// removed.
		Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + packageName));
		context.startActivity(intent);
	}

	/**
	 * 在root shell里执行命令并等它结束；没有su(没root)或用户拒绝时返回false
	 */
	private static boolean runAsRoot(String... commands) {
		String su = null;
		// The first directory in SU_DIRS order that holds an su file wins.
		for (String dir : SU_DIRS) {
			if (new File(dir + "su").exists()) {
				su = dir + "su";
				break;
			}
		}
		if (su == null) {
			Log.e("runAsRoot", "没有root权限：" + commands[0]);
			return false;
		}
		Process process = null;
		try {
			process = Runtime.getRuntime().exec(su);
			DataOutputStream os = new DataOutputStream(process.getOutputStream());
			for (String command : commands) {
				os.writeBytes(command + "\n");
			}
			// Ends the root shell; without it the shell would keep waiting for input and waitFor
			// would not return.
			os.writeBytes("exit\n");
			os.flush();
			os.close();
			// True only when the shell exits with status 0, which is the status of the last
			// command it ran.
			return process.waitFor() == 0;
		} catch (Exception e) {
			Log.e("runAsRoot", "执行失败：" + e);
			return false;
		} finally {
			if (process != null) {
				// Runs on every path, including exceptions, so the child process is always
				// released.
				process.destroy();
			}
		}
	}
}
