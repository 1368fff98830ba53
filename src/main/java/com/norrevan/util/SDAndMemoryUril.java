/*
 * Reports the external-storage volume's free and total size as formatted strings and its used
 * share as a whole percentage, each call taking a fresh StatFs snapshot of the external storage
 * root.
 */
package com.norrevan.util;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.text.format.Formatter;

/**
 * 外部存储的剩余、总大小以及已用百分比
 */
public class SDAndMemoryUril {

	private static StatFs getStat() {
		return new StatFs(Environment.getExternalStorageDirectory().getPath());
	}

	// 剩余空间
	public static String getSDAvailableSize(Context context) {
		return Formatter.formatFileSize(context, getStat().getAvailableBytes());
	}

	// 总空间
	public static String getSDTotalSize(Context context) {
		return Formatter.formatFileSize(context, getStat().getTotalBytes());
	}

	// 已用空间所占的百分比
	public static int getpercentage(Context context) {
		StatFs stat = getStat();
		long total = stat.getTotalBytes();
		if (total <= 0) {
			return 0;
		}
		// Free and total come from one snapshot; total 64 GB with 16 GB free gives 48 × 100 / 64 =
		// 75.
		return (int) ((total - stat.getAvailableBytes()) * 100 / total);
	}
}
