/*
 * Loads one image URL into an ImageView through a disk cache: doInBackground maps the URL to a
 * file in the cache folder, downloads it only when that file is absent, and decodes it;
 * onPostExecute, on the UI thread, then sets the bitmap. Downloads are written to a .tmp file and
 * renamed only once complete, so a cache file appears only after a full download.
 */
package com.tallania.advertising.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 异步加载图片：先下载到缓存文件夹（已有则直接用），再显示到ImageView
 */
public class AsyncImageTask extends AsyncTask<String, Void, Bitmap> {
	private ImageView imageView;
	private File folder;

	public AsyncImageTask(ImageView imageView, File folder) {
		this.imageView = imageView;
		this.folder = folder;
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		String url = params[0];
		// The file name is the URL's String.hashCode in hex, which stays the same across runs.
		File file = new File(folder, Integer.toHexString(url.hashCode()) + ".img");
		if (!file.exists() && !download(url, file)) {
			return null;
		}
		// Returns null when the file can't be decoded, which leaves the view untouched.
		return BitmapFactory.decodeFile(file.getPath());
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		// A failed download or decode keeps whatever image the view already shows.
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		}
	}

	// 先写临时文件，完整下载后才改名，失败不留半个文件
	private boolean download(String url, File file) {
		File tmp = new File(folder, file.getName() + ".tmp");
		HttpURLConnection conn = null;
		try {
			folder.mkdirs();
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(10000);
			// Any status other than 200 fails before a temp file is opened.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			// Both streams close before the rename, so the renamed file is complete.
			try (InputStream in = conn.getInputStream(); FileOutputStream out = new FileOutputStream(tmp)) {
				byte[] buf = new byte[4096];
				for (int n; (n = in.read(buf)) != -1;) {
					out.write(buf, 0, n);
				}
			}
			return tmp.renameTo(file);
		} catch (Exception e) {
			Log.e("AsyncImageTask", url + " 图片下载失败: " + e);
			return false;
		} finally {
			// Runs on every path; after a successful rename the temp file no longer exists, so
			// this removes only leftovers.
			tmp.delete();
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
