/*
 * Lists backed-up .apk files from util.getDustbinDir(), newest first, and lets the user select
 * some to reinstall or to delete. backups holds the listing and selected holds references into it.
 * refresh rebuilds both from disk, so the selection is lost whenever the folder is reread. Each
 * Backup reads its label and icon from the archive once, at construction, and the adapter only
 * draws the stored values. All of it, archive parsing included, runs on the main thread.
 */
package com.norrevan;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.norrevan.util.util;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 回收站：卸载前用util.saveAPK备份的安装包，可以恢复(安装)或彻底删除
 */
public class Dustbin_Activity extends Activity {
	private ListView listview;
	private TextView warn_empty;
	private View button_linear;
	private List<Backup> backups = new ArrayList<Backup>();
	/**
	 * Holds the same Backup objects as backups; contains and remove match by identity, since
	 * Backup does not override equals.
	 */
	private List<Backup> selected = new ArrayList<Backup>();
	private DustbinAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dustbin);
		listview = (ListView) findViewById(R.id.dustbin_listview);
		warn_empty = (TextView) findViewById(R.id.warn_empty);
		button_linear = findViewById(R.id.button_linear);
		adapter = new DustbinAdapter();
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Backup b = backups.get(position);
				// Tapping a row toggles its membership; getView draws the checkbox from
				// selected.contains.
				if (selected.contains(b)) {
					selected.remove(b);
				} else {
					selected.add(b);
				}
				adapter.notifyDataSetChanged();
			}
		});
		// The folder is read in onCreate and after a delete; returning from an installer does not
		// reread it.
		refresh();
	}

	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}

	/** 重新读回收站，最新的在前 */
	private void refresh() {
		// Both lists are cleared together, so selected never refers to objects that are no longer
		// shown.
		backups.clear();
		selected.clear();
		File[] files = util.getDustbinDir().listFiles();
		if (files != null) {
			PackageManager pm = getPackageManager();
			for (File f : files) {
				// Only regular files ending in ".apk" count; subdirectories and other files are
				// ignored.
				if (f.isFile() && f.getName().endsWith(".apk")) {
					backups.add(new Backup(pm, f));
				}
			}
		}
		// Descending by modification time: b1 is compared to b0, so a file modified at 200 sorts
		// before one modified at 100.
		Collections.sort(backups, new Comparator<Backup>() {
			public int compare(Backup b0, Backup b1) {
				return Long.valueOf(b1.file.lastModified()).compareTo(b0.file.lastModified());
			}
		});
		adapter.notifyDataSetChanged();
		boolean empty = backups.isEmpty();
		// When empty, the warning text replaces the list and the buttons.
		warn_empty.setVisibility(empty ? View.VISIBLE : View.GONE);
		listview.setVisibility(empty ? View.GONE : View.VISIBLE);
		button_linear.setVisibility(empty ? View.GONE : View.VISIBLE);
	}

	/** 恢复：逐个打开安装界面 */
	public void Recovery_app(View v) {
		if (selected.isEmpty()) {
			Toast.makeText(this, "请至少选择一项", Toast.LENGTH_SHORT).show();
			return;
		}
		// Each selected backup calls util.install with its path, back to back; the selection is
		// left unchanged.
		for (Backup b : selected) {
			util.install(this, b.file.getPath());
		}
	}

	/** 彻底删除选中的备份 */
	public void completely_remove_app(View v) {
		if (selected.isEmpty()) {
			Toast.makeText(this, "请至少选择一项", Toast.LENGTH_SHORT).show();
			return;
		}
		for (Backup b : selected) {
			// A failed delete is only logged, and the following refresh still lists that file
			// because it remains on disk.
			if (!b.file.delete()) {
				Log.e("回收站", "删除失败：" + b.file);
			}
		}
		// Rereading removes the deleted files from view and clears the selection.
		refresh();
	}

	public void back(View v) {
		finish();
	}

	/** 一个备份：名称和图标尽量从安装包里读，读不出就用文件名和默认图标 */
	static class Backup {
		File file;
		String label;
		Drawable icon;

		Backup(PackageManager pm, File file) {
			this.file = file;
			try {
				// Parses an archive that is not installed; a null result or a thrown exception
				// leaves label null for the fallback below.
				PackageInfo info = pm.getPackageArchiveInfo(file.getPath(), 0);
				if (info != null && info.applicationInfo != null) {
					// Both source paths are pointed at the archive so that loadLabel and loadIcon
					// can read its resources.
					info.applicationInfo.sourceDir = file.getPath();
					info.applicationInfo.publicSourceDir = file.getPath();
					label = info.applicationInfo.loadLabel(pm).toString();
					icon = info.applicationInfo.loadIcon(pm);
				}
			} catch (Exception e) {
				Log.e("回收站", "读取安装包失败：" + e);
			}
			if (label == null) {
				// Strips the ".apk" suffix, e.g. "Notes.apk" becomes "Notes"; refresh only passes
				// names with that suffix, so the end index is never negative.
				label = file.getName().substring(0, file.getName().length() - ".apk".length());
			}
		}
	}

	class DustbinAdapter extends BaseAdapter {
		/**
		 * One formatter per adapter, used from getView.
		 */
		private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);

		public int getCount() {
			return backups.size();
		}

		public Object getItem(int position) {
			return backups.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(Dustbin_Activity.this).inflate(R.layout.dustbin_item, parent, false);
			}
			Backup b = backups.get(position);
			ImageView icon = (ImageView) convertView.findViewById(R.id.dustbin_icon);
			if (b.icon != null) {
				icon.setImageDrawable(b.icon);
			} else {
				icon.setImageResource(android.R.drawable.sym_def_app_icon);
			}
			((TextView) convertView.findViewById(R.id.dustbin_type)).setText(b.label);
			((TextView) convertView.findViewById(R.id.dustbin_time)).setText(format.format(new Date(b.file.lastModified())));
			((CheckBox) convertView.findViewById(R.id.dustbin_check)).setChecked(selected.contains(b));
			return convertView;
		}
	}
}
