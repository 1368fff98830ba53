// Stand-in for the Umeng update SDK (com.umeng.update.UmengUpdateAgent): a small working replacement with only
// the members the app calls. update() fetches UPDATE_URL off the main thread (a JSON file served by
// stubs/server, reached through the JVM's http.proxyHost/http.proxyPort), compares its version_code with the
// installed versionCode and reports to the listener on the main thread: 0 newer (with an UpdateResponse),
// 1 not newer, 2 only-Wi-Fi set and not on Wi-Fi, 3 server not reached. Without a listener, or with auto
// popup on, a newer version is shown with showUpdateDialog.
package com.umeng.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UmengUpdateAgent {
	/** {"version_code": 2, "version": "1.1", "update_log": "...", "path": "http://.../x.apk"} */
	private static final String UPDATE_URL = "http://update.example/umeng/update.json";

	private static boolean onlyWifi = true; // the SDK's defaults
	private static boolean autoPopup = true;
	private static UmengUpdateListener listener;

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
		UmengUpdateAgent.onlyWifi = onlyWifi;
	}

	public static void setUpdateAutoPopup(boolean autoPopup) {
		UmengUpdateAgent.autoPopup = autoPopup;
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
		UmengUpdateAgent.listener = listener;
	}

	public static void update(final Context context) {
		final UmengUpdateListener l = listener;
		final boolean popup = autoPopup || l == null;
		final Handler main = new Handler(Looper.getMainLooper());
		if (onlyWifi && !onWifi(context)) {
			main.post(new Runnable() {
				public void run() {
					report(context, l, popup, 2, null);
				}
			});
			return;
		}
		new Thread() {
			public void run() {
				int status;
				UpdateResponse response = null;
				try {
					JSONObject json = new JSONObject(fetch());
					@SuppressWarnings("deprecation")
					int installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
					if (json.getInt("version_code") > installed) {
						response = new UpdateResponse(json.getString("version"), json.optString("update_log"),
								json.optString("path"));
						status = 0;
					} else {
						status = 1;
					}
				} catch (Exception e) {
					Log.e("UmengUpdateAgent", "检查更新失败: " + e);
					status = 3;
				}
				final int s = status;
				final UpdateResponse r = response;
				main.post(new Runnable() {
					public void run() {
						report(context, l, popup, s, r);
					}
				});
			}
		}.start();
	}

	private static void report(Context context, UmengUpdateListener l, boolean popup, int status,
			UpdateResponse response) {
		if (l != null) {
			l.onUpdateReturned(status, response);
		}
		if (status == 0 && popup) {
			showUpdateDialog(context, response);
		}
	}

	public static void showUpdateDialog(final Context context, final UpdateResponse response) {
		if (context instanceof Activity && ((Activity) context).isFinishing()) {
			return; // a window can't be added for a closed screen
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("发现新版本");
		builder.setMessage("最新版本：" + response.version + "\n\n" + response.updateLog);
		builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(response.path));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				try {
					context.startActivity(intent);
				} catch (ActivityNotFoundException e) {
					Log.e("UmengUpdateAgent", "无法打开下载地址: " + response.path);
				}
			}
		});
		builder.setNegativeButton("以后再说", null);
		builder.show();
	}

	@SuppressWarnings("deprecation")
	private static boolean onWifi(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	private static String fetch() throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(UPDATE_URL).openConnection();
		conn.setConnectTimeout(5000);
		conn.setReadTimeout(10000);
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode());
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) != -1;) {
				out.write(buf, 0, n);
			}
			in.close();
			return out.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
