/*
 * Collects the packages of running processes on a worker thread, drops this app, whitelisted
 * packages and system apps, and lists the rest. The worker posts the resulting ApplicationInfo
 * list with message 0, and the handler copies it into list, which the adapter and the button
 * share. The button asks ActivityManager to kill background processes for each listed package,
 * logs an analytics event and opens AdvertActivity with flag "true".
 */
package com.norrevan;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norrevan.util.PackageUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

// 一键加速：列出正在运行的非系统应用（不含本程序和白名单），一键结束
public class Jiasu extends Activity {
	private TextView size_text;
	private TextView message;
	private View progress;
	private final List<ApplicationInfo> list = new ArrayList<ApplicationInfo>();
	private final AppAdapter adapter = new AppAdapter();

	/**
	 * Main-thread handler; only what 0 is handled, its obj being the list built by runningApps.
	 */
	Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void dispatchMessage(Message msg) {
			if (msg.what == 0) {
				progress.setVisibility(View.GONE);
				list.clear();
				list.addAll((List<ApplicationInfo>) msg.obj);
				size_text.setText("正在运行的应用：" + list.size() + "个");
				// The empty message is shown or hidden from the result size each time results
				// arrive.
				message.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
				adapter.notifyDataSetChanged();
			}
			super.dispatchMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jiasu);
		size_text = (TextView) findViewById(R.id.jiasu_size);
		message = (TextView) findViewById(R.id.jiasu_message);
		progress = findViewById(R.id.jiasu_progress);
		((ListView) findViewById(R.id.Jiasu_listview)).setAdapter(adapter);
		// Process and package lookups run off the main thread.
		new Thread() {
			public void run() {
				handler.obtainMessage(0, runningApps()).sendToTarget();
			}
		}.start();
	}

	private List<ApplicationInfo> runningApps() {
		ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		PackageManager pm = getPackageManager();
		SharedPreferences white = getSharedPreferences(JIasu_whitepkg.PREFS, MODE_PRIVATE);
		// LinkedHashSet drops duplicates when several processes share a package and keeps
		// first-seen order; e.g. two processes both listing one package give one row.
		Set<String> packages = new LinkedHashSet<String>();
		List<RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes != null) {
			for (RunningAppProcessInfo process : processes) {
				if (process.pkgList != null) {
					for (String pkg : process.pkgList) {
						packages.add(pkg);
					}
				}
			}
		}
		List<ApplicationInfo> apps = new ArrayList<ApplicationInfo>();
		for (String pkg : packages) {
			// Short-circuiting runs PackageUtils.isSystemApplication only for packages that pass
			// the cheaper name and whitelist checks.
			if (pkg.equals(getPackageName()) || white.getBoolean(pkg, false)
					|| PackageUtils.isSystemApplication(pm, pkg)) {
				continue;
			}
			try {
				// A package with no installed ApplicationInfo lands in the catch and is left out.
				apps.add(pm.getApplicationInfo(pkg, 0));
			} catch (PackageManager.NameNotFoundException e) {
				// 进程已不属于已安装的应用
			}
		}
		return apps;
	}

	// 结束列出的应用后打开加速完成页面
	public void jiasu_button(View v) {
		// Uses the list currently shown; if the scan has not finished yet the list is empty and
		// nothing is killed.
		ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		for (ApplicationInfo info : list) {
			// killBackgroundProcesses only affects background processes and needs the
			// KILL_BACKGROUND_PROCESSES permission.
			am.killBackgroundProcesses(info.packageName);
		}
		MobclickAgent.onEvent(this, "jiasu_button");
		Intent intent = new Intent(Jiasu.this, AdvertActivity.class);
		intent.putExtra("flag", "true");
		startActivity(intent);
		// Finishing after startActivity means Back from the result page does not return here.
		finish();
	}

	class AppAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.qq_listview_child, parent, false);
			}
			ApplicationInfo info = list.get(position);
			PackageManager pm = getPackageManager();
			((ImageView) convertView.findViewById(R.id.child_image)).setImageDrawable(info.loadIcon(pm));
			((TextView) convertView.findViewById(R.id.child_text)).setText(info.loadLabel(pm));
			return convertView;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}
}
