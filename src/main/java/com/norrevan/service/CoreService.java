/*
 * Long-running service that listens for package removals and opens TempActivity after an uninstall
 * that was flagged in the "info" preferences. uninstall_flag is the handoff: code elsewhere sets
 * it before uninstalling, and the receiver clears it on the first matching broadcast. Each flag
 * therefore yields one prompt.
 */
package com.norrevan.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.util.Log;

import com.norrevan.TempActivity;

// 后台服务：本程序发起的卸载完成后，提示清理被卸载应用的残留文件
public class CoreService extends Service {

	/**
	 * Registered in onCreate and unregistered in onDestroy, so it lives exactly as long as the
	 * service.
	 */
	private final BroadcastReceiver removed = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// 覆盖安装也会先发出移除广播，不算卸载
			if (intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
				return;
			}
			SharedPreferences info = getSharedPreferences("info", MODE_PRIVATE);
			// 不是本程序发起的卸载不提示
			if (!info.getBoolean("uninstall_flag", false)) {
				return;
			}
			// Cleared before launching, so a later removal broadcast does not prompt again.
			info.edit().putBoolean("uninstall_flag", false).commit();
			Log.e("卸载完成，提示清理残留", "" + intent.getData());
			Intent temp = new Intent(CoreService.this, TempActivity.class);
			// Starting an activity from a service context requires NEW_TASK.
			temp.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(temp);
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_REMOVED);
		// Package broadcasts carry package: data URIs; without this scheme the filter matches none
		// of them.
		filter.addDataScheme("package");
		registerReceiver(removed, filter);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Asks the system to recreate the service after it is killed, which runs onCreate and
		// registers the receiver again.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(removed);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
