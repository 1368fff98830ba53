/*
 * Watches device RAM in the background: each start command restarts one self-rescheduling check
 * that runs at once and then every INTERVAL on the service's Handler. A check turns
 * ActivityManager memory info into a whole used percentage and, above THRESHOLD, posts a
 * notification whose tap opens Jiasu in a new task. onStartCommand and onDestroy both remove the
 * same Runnable first, so at most one check is pending at a time.
 */
package com.norrevan.service;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.norrevan.Jiasu;
import com.norrevan.R;

// 内存提醒：启动时以及之后每隔一段时间检查内存，占用超过阈值时发通知，点击打开一键加速
@SuppressWarnings("deprecation")
public class MemoryWarn extends Service {
	// 内存占用超过这个百分比时提醒
	static final int THRESHOLD = 80;
	/**
	 * 30 × 60 × 1000 = 1,800,000 ms, so checks run 30 minutes apart.
	 */
	private static final long INTERVAL = 30 * 60 * 1000;
	/**
	 * A fixed id makes each new warning replace the previous notification rather than stack beside
	 * it.
	 */
	private static final int NOTIFY_ID = 1001;
	private static final String CHANNEL = "memory_warn";

	private final Handler handler = new Handler();
	/**
	 * Reposts itself after every check, so one post keeps the loop going until removeCallbacks
	 * stops it.
	 */
	private final Runnable check = new Runnable() {
		@Override
		public void run() {
			checkMemory();
			handler.postDelayed(this, INTERVAL);
		}
	};

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Clears any pending check first; without this, every extra startService call would start
		// another parallel loop.
		handler.removeCallbacks(check);
		handler.post(check);
		return START_STICKY;
	}

	private void checkMemory() {
		ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(info);
		// Guards the division below against a zero total.
		if (info.totalMem <= 0) {
			return;
		}
		// Computed in long before the cast, then truncated: totalMem 4,000,000,000 and availMem
		// 600,000,000 give 3,400,000,000 × 100 / 4,000,000,000 = 85, which is above 80.
		int used = (int) ((info.totalMem - info.availMem) * 100 / info.totalMem);
		Log.e("内存占用", used + "%");
		// Strictly greater, so exactly 80% does not notify.
		if (used > THRESHOLD) {
			notifyJiasu(used);
		}
	}

	private void notifyJiasu(int used) {
		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			nm.createNotificationChannel(new NotificationChannel(CHANNEL, "内存提醒", NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(this, CHANNEL);
		} else {
			builder = new Notification.Builder(this);
		}
		Intent intent = new Intent(this, Jiasu.class);
		// Required because the activity is started from a service context rather than an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		int flags = PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
		builder.setSmallIcon(R.drawable.ic_launcher).setContentTitle("内存占用" + used + "%")
				.setContentText("手机运行变慢了，点击一键加速").setAutoCancel(true)
				.setContentIntent(PendingIntent.getActivity(this, 0, intent, flags));
		nm.notify(NOTIFY_ID, builder.getNotification());
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacks(check);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
