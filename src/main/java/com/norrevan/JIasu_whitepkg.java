/*
 * Shows every installed non-system app except this one, each with a toggle that adds or removes
 * its package in the "whitepkg" preferences. Jiasu reads the same file through PREFS and skips any
 * package stored as true. The app list is built once in onCreate, each toggle is written at once
 * with commit, and every row is redrawn from the preferences in getView.
 */
package com.norrevan;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norrevan.util.PackageUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

// 加速白名单：每个用户应用一个开关，打开的应用一键加速时不会被结束
public class JIasu_whitepkg extends Activity {
	// 白名单保存的位置：包名 -> true
	static final String PREFS = "whitepkg";
	private SharedPreferences white;
	private final List<ApplicationInfo> list = new ArrayList<ApplicationInfo>();
	private final WhiteAdapter adapter = new WhiteAdapter();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jiasu_whitepkg_main);
		// Private preferences keyed by package name; an absent key means the package is not
		// whitelisted.
		white = getSharedPreferences(PREFS, MODE_PRIVATE);
		PackageManager pm = getPackageManager();
		for (PackageInfo info : pm.getInstalledPackages(0)) {
			// This app and system apps are never listed, so they cannot be whitelisted here.
			if (!info.packageName.equals(getPackageName()) && !PackageUtils.isSystemApplication(pm, info.packageName)) {
				list.add(info.applicationInfo);
			}
		}
		ListView listview = (ListView) findViewById(R.id.Jiasu_white);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String pkg = list.get(position).packageName;
				// Switching off removes the key rather than storing false, so the file only holds
				// whitelisted packages; commit writes synchronously before the redraw.
				if (white.getBoolean(pkg, false)) {
					white.edit().remove(pkg).commit();
				} else {
					white.edit().putBoolean(pkg, true).commit();
				}
				adapter.notifyDataSetChanged();
			}
		});
	}

	class WhiteAdapter extends BaseAdapter {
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
				convertView = getLayoutInflater().inflate(R.layout.item_jiasu_whitepkg, parent, false);
			}
			ApplicationInfo info = list.get(position);
			// Icon and label are loaded from the PackageManager on every bind.
			PackageManager pm = getPackageManager();
			((ImageView) convertView.findViewById(R.id.white_image)).setImageDrawable(info.loadIcon(pm));
			((TextView) convertView.findViewById(R.id.white_title)).setText(info.loadLabel(pm));
			((ImageView) convertView.findViewById(R.id.white_toggle)).setImageResource(
					white.getBoolean(info.packageName, false) ? R.drawable.toggle_open : R.drawable.toggle_close);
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
