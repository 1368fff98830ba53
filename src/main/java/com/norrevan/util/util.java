/*
 * Helpers shared by the app-manager screens: reading the IMEI, backing up APKs into a recycle-bin
 * folder on external storage, one process-wide wait dialog, a confirm-then-download dialog that
 * hands the job to DownService, listing installed apps as APP_bean rows, hashing files and opening
 * the system installer. The wait dialog lives in one static field, so showProgress replaces any
 * earlier dialog and dismissProgress closes whichever is current. saveAPK names backups by package
 * name, so repeated backups of one app land on the same file.
 */
package com.norrevan.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.norrevan.db.APP_bean;
import com.norrevan.service.DownService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class util {

	/**
	 * Holds the current wait dialog, and through it the Context given to showProgress, until
	 * dismissProgress clears it.
	 */
	private static ProgressDialog progressDialog;

	/**
	 * 手机的IMEI；读不到(没有权限或没有电话功能)时是""
	 */
	public static String getIMEI(Context context) {
		String id = null;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null) {
				// A missing phone-state permission throws here; the catch below turns that into
				// "".
				id = tm.getDeviceId();
			}
		} catch (Exception e) {
			Log.e("getIMEI", "读取IMEI失败：" + e);
		}
		return id == null ? "" : id;
	}

	/**
	 * 回收站：外部存储上的 quyu/dustbin/
	 */
	public static File getDustbinDir() {
		// Fixed path under the external storage root, with no trailing slash in the File itself.
		return new File(Environment.getExternalStorageDirectory(), "quyu/dustbin");
	}

	/**
	 * 把安装包备份到回收站，文件名为包名.apk(读不出包名时用原文件名)。
	 * flag为0时，回收站里已有同名同大小的备份就不再复制；其他值总是重新复制。
	 */
	public static boolean saveAPK(Context context, String sourceDir, int flag) {
		if (sourceDir == null || !new File(sourceDir).isFile()) {
			Log.e("saveAPK", "安装包不存在：" + sourceDir);
			return false;
		}
		File src = new File(sourceDir);
		String name = src.getName();
		try {
			// Prefers the package name from the APK's manifest; otherwise the base.apk directory
			// name, and otherwise the original file name.
			PackageInfo archive = context.getPackageManager().getPackageArchiveInfo(sourceDir, 0);
			if (archive != null && archive.packageName != null) {
				name = archive.packageName + ".apk";
			} else if (name.equals("base.apk") && src.getParentFile() != null) {// /data/app/包名-1/base.apk
				name = src.getParentFile().getName() + ".apk";
			}
		} catch (Exception e) {
			Log.e("saveAPK", "读取安装包信息失败：" + e);
		}
		File dir = getDustbinDir();
		// Its result is ignored; if the folder can't be made, opening the output stream fails and
		// the copy returns false.
		dir.mkdirs();
		File dest = new File(dir, name);
		// A size-only check: a 1200-byte backup already present for a 1200-byte source returns
		// true without copying.
		if (flag == 0 && dest.isFile() && dest.length() == src.length()) {
			return true;
		}
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(src);
			out = new FileOutputStream(dest);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return true;
		} catch (Exception e) {
			Log.e("saveAPK", "备份失败：" + e);
			// Removes the partial copy so no truncated backup is left behind.
			dest.delete();
			return false;
		} finally {
			try {
				if (in != null)
					in.close();
				if (out != null)
					out.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 显示等待框(先关掉还开着的那个)；text只记到日志里
	 */
	public static void showProgress(Context context, String text) {
		// Closes any earlier dialog so the static field only ever refers to one.
		dismissProgress();
		Log.e("showProgress", text);
		try {
			progressDialog = new ProgressDialog(context);
			progressDialog.setMessage("请稍候...");
			// The user may cancel with Back; the field still holds the dialog until
			// dismissProgress, which checks isShowing before dismissing.
			progressDialog.setCancelable(true);
			progressDialog.show();
		} catch (Exception e) {// 界面已经关闭
			Log.e("showProgress", "" + e);
			// Cleared so a later dismissProgress does nothing.
			progressDialog = null;
		}
	}

	/**
	 * 关掉等待框；没有或已关掉时什么也不做
	 */
	public static void dismissProgress() {
		if (progressDialog != null) {
			try {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			} catch (Exception e) {// 界面已经关闭
				Log.e("dismissProgress", "" + e);
			}
			// Cleared even when dismiss threw.
			progressDialog = null;
		}
	}

	/**
	 * 询问是否下载，选"是"由DownService下载name.apk并显示通知
	 */
	public static void downLoadAPK(final Context context, String title, String message, final String url, final String name) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton("是", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// DownService reads these extras by key; name serves both as the file name
						// and the notification title, and ifShowView is the string "true", not a
						// boolean.
						Intent intent = new Intent(context, DownService.class);
						intent.putExtra("url", url);
						intent.putExtra("name", name);
						intent.putExtra("noticName", name);
						intent.putExtra("ifShowView", "true");
						context.startService(intent);
					}
				}).setNegativeButton("否", null).show();
	}

	/**
	 * 已安装的系统应用(system为true)或非系统应用；不含本应用和已停用的应用
	 */
	public static List<APP_bean> getAllApps(Context context, boolean system) {
		PackageManager pm = context.getPackageManager();
		List<APP_bean> list = new ArrayList<APP_bean>();
		for (PackageInfo info : pm.getInstalledPackages(0)) {
			ApplicationInfo app = info.applicationInfo;
			// Disabled apps and this app itself are never listed.
			if (app == null || !app.enabled || info.packageName.equals(context.getPackageName())) {
				continue;
			}
			// Keeps an app only when its system flag matches the request: with system false, an
			// app carrying FLAG_SYSTEM gives true != false and is skipped.
			if (((app.flags & ApplicationInfo.FLAG_SYSTEM) != 0) != system) {
				continue;
			}
			// Uses publicSourceDir when present, otherwise sourceDir; apps with neither are left
			// out.
			String path = app.publicSourceDir != null ? app.publicSourceDir : app.sourceDir;
			if (path == null) {
				continue;
			}
			// The size is the APK file's length, and the date is the last update time.
			list.add(new APP_bean(app.loadLabel(pm).toString(), info.packageName, path, new File(path).length(),
					new Date(info.lastUpdateTime), app.loadIcon(pm)));
		}
		return list;
	}

	public static List<APP_bean> getAllAppsNoSystem(Context context) {
		return getAllApps(context, false);
	}

	/**
	 * 文件内容的SHA-256(十六进制)；读不了时是null
	 */
	public static String sha256(File file) {
		try (InputStream in = new FileInputStream(file)) {
			MessageDigest md = MessageDigest.getInstance("SHA-256");
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) != -1;) {
				md.update(buf, 0, n);
			}
			StringBuilder hex = new StringBuilder();
			for (byte b : md.digest()) {
				// Formats each byte as two lowercase hex digits, negative bytes included (-1
				// becomes "ff"), so a digest gives 64 characters.
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			// Any failure, including a missing file, yields null instead of an exception.
			return null;
		}
	}

	/**
	 * 打开系统安装界面安装path处的安装包
	 */
	public static void install(Context context, String path) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
		// Lets the installer start from any Context, not only an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
