/*
 * Each start command derives a target file from the name extra, drops the request if a download to
 * that path is in progress, and runs the download on its own thread. The notification for each
 * download is keyed by its startId. Afterwards the main-thread handler opens the installer for a
 * successful file and stops the service once no download remains. The running set is shared across
 * threads and is only touched under its own lock.
 */
package com.norrevan.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.norrevan.util.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

/**
 * 下载服务：extra url, name, noticName, ifShowView("true"时通知栏显示进度)；
 * 文件存到 外部存储/quyu/downAPP/<name>.apk，下载完成后在 prefs "down" 里记下 文件名→SHA-256 并打开安装界面
 */
public class DownService extends Service {
	private static final String CHANNEL = "down";
	/**
	 * Guarded by synchronized(running), both in onStartCommand and in the download threads.
	 */
	private final Set<String> running = new HashSet<String>(); // 正在下载的文件，同一文件不重复下载
	/**
	 * Bound to the main looper, so install and stopSelf run on the main thread whatever thread
	 * posts them.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());
	private NotificationManager manager;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Notification channels are required from Android O onward.
			manager.createNotificationChannel(new NotificationChannel(CHANNEL, "下载", NotificationManager.IMPORTANCE_LOW));
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		final String url = intent.getStringExtra("url");
		String name = intent.getStringExtra("name");
		File dir = new File(Environment.getExternalStorageDirectory(), "quyu/downAPP");
		// Slashes are replaced so the name stays a single file inside dir, e.g. "a/b" becomes
		// "a_b.apk".
		final File file = new File(dir, name.replace('/', '_') + ".apk");
		final String title = intent.getStringExtra("noticName");
		final boolean show = "true".equals(intent.getStringExtra("ifShowView"));
		synchronized (running) {
			// add returns false when the path is already present, so a second request for the same
			// file is dropped while the first runs.
			if (!running.add(file.getPath())) {
				return START_NOT_STICKY;
			}
		}
		new Thread() {
			public void run() {
				boolean ok = download(url, file, title, show, startId);
				synchronized (running) {
					// Removed before stopIfIdle is posted, so that check sees this download as
					// finished.
					running.remove(file.getPath());
				}
				if (show) {
					showNotice(startId, title, ok ? "下载完成" : "下载失败", -1);
				}
				// Install and the stop check run on the main thread through the handler.
				handler.post(new Runnable() {
					public void run() {
						if (ok) {
							util.install(DownService.this, file.getPath());
						}
						stopIfIdle();
					}
				});
			}
		}.start();
		return START_NOT_STICKY;
	}

	// 所有下载都结束时才停止服务（在主线程调用）
	private void stopIfIdle() {
		synchronized (running) {
			// Runs on the main thread like onStartCommand, so no new download can be added between
			// this check and stopSelf.
			if (running.isEmpty()) {
				stopSelf();
			}
		}
	}

	// 先写临时文件，完整下载后改名；失败时不留文件
	private boolean download(String url, File file, String title, boolean show, int id) {
		// Sibling temporary path, e.g. X.apk downloads into X.apk.tmp.
		File tmp = new File(file.getPath() + ".tmp");
		HttpURLConnection conn = null;
		try {
			// Creates quyu/downAPP if needed; an existing folder is left as is.
			file.getParentFile().mkdirs();
			if (show) {
				showNotice(id, title, "正在下载", 0);
			}
			conn = (HttpURLConnection) new URL(url).openConnection();
			// 5 s to connect and 15 s per read; a timeout throws and is caught below as a failure.
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(15000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Log.e("DownService", url + " 应答 " + conn.getResponseCode());
				return false;
			}
			// -1 when the server sends no length; progress then stays at 0.
			long total = conn.getContentLength();
			long done = 0;
			int shown = 0;
			try (InputStream in = conn.getInputStream(); FileOutputStream out = new FileOutputStream(tmp)) {
				byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) != -1;) {
					out.write(buf, 0, n);
					done += n;
					// e.g. 3 MB of 12 MB gives 25; long arithmetic keeps done * 100 from
					// overflowing an int.
					int percent = total > 0 ? (int) (done * 100 / total) : 0;
					// Notifies only when the whole percent rises, so at most about 100 updates per
					// download.
					if (show && percent > shown) {
						shown = percent;
						showNotice(id, title, "正在下载 " + percent + "%", percent);
					}
				}
			}
			// Renamed only after both streams are closed, so file only ever holds a complete
			// download.
			if (!tmp.renameTo(file)) {
				return false;
			}
			// 记下下载完成的文件的摘要，以后装已下载的包时凭它认出是本应用下的
			getSharedPreferences("down", MODE_PRIVATE).edit().putString(file.getName(), util.sha256(file)).commit();
			return true;
		} catch (Exception e) {
			Log.e("DownService", url + " 下载失败: " + e);
			return false;
		} finally {
			// Runs on every path; after a successful rename the tmp file no longer exists and
			// delete does nothing.
			tmp.delete();
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	// progress为-1时不显示进度条
	@SuppressWarnings("deprecation")
	private void showNotice(int id, String title, String text, int progress) {
		Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? new Notification.Builder(this, CHANNEL)
				: new Notification.Builder(this);
		// A progress of -1 selects the finished icon, a non-ongoing notification and no bar.
		builder.setSmallIcon(progress < 0 ? android.R.drawable.stat_sys_download_done
				: android.R.drawable.stat_sys_download);
		builder.setContentTitle(title);
		builder.setContentText(text);
		builder.setOngoing(progress >= 0);
		if (progress >= 0) {
			builder.setProgress(100, progress, false);
		}
		// Uses the same id as the progress notices, so the final text replaces them.
		manager.notify(id, builder.build());
	}
}
