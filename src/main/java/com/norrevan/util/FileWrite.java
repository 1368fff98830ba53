/*
 * Caches one text string in a single app-private file: writeFile replaces the whole contents each
 * time, and readFile returns everything decoded as UTF-8, or null when the file was never written
 * or reading fails.
 */
package com.norrevan.util;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 推荐列表的缓存：最后一次取到的json串存在应用私有文件里
 */
public class FileWrite {
	private static final String FILE_NAME = "advert_cache.json";

	public static void writeFile(Context context, String text) {
		try (FileOutputStream out = context.openFileOutput(FILE_NAME, Context.MODE_PRIVATE)) {
			out.write(text.getBytes("UTF-8"));
		} catch (IOException e) {
			// A failed write is only logged, so callers cannot tell it from success.
			Log.e("FileWrite", "缓存写入失败: " + e);
		}
	}

	/** 没有缓存时返回null */
	public static String readFile(Context context) {
		try (FileInputStream in = context.openFileInput(FILE_NAME)) {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			// Copies in 4 KB chunks until read returns -1 at end of stream.
			for (int n; (n = in.read(buf)) != -1;) {
				bytes.write(buf, 0, n);
			}
			return bytes.toString("UTF-8");
		} catch (FileNotFoundException e) {
			return null;
		} catch (IOException e) {
			Log.e("FileWrite", "缓存读取失败: " + e);
			return null;
		}
	}
}
