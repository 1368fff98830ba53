/*
 * Scans two of the app's SQLite databases for folders on external storage, lists the ones that
 * exist with their sizes, and deletes the checked ones. onCreate starts a worker thread that calls
 * scan once per database into a single new list. That list is posted with message 0, and the
 * handler copies it into list on the main thread. The button copies the checked folders, deletes
 * them on another thread, and message 1 then opens AdvertActivity with flag "false" and finishes.
 * Worker threads build or copy their own lists rather than reading list.
 */
package com.norrevan;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.format.Formatter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

// 垃圾清理：已安装应用的缓存目录(app_cache.db)和已卸载应用的残留目录(app_folder.db)
public class DustbinClearActivity extends Activity {
	private TextView size_text;
	private TextView message;
	private View progress;
	private ListView listview;
	/**
	 * Shared by the handler, the click listener, the button and ItemAdapter; its contents are
	 * replaced wholesale when scan results arrive.
	 */
	private final List<Item> list = new ArrayList<Item>();
	private final ItemAdapter adapter = new ItemAdapter();

	// 一个可清理的目录
	static class Item {
		String name;
		File folder;
		long size;
		int icon;
		/**
		 * New items start checked, so pressing the button right after a scan deletes every folder
		 * found.
		 */
		boolean check = true;
	}

	/**
	 * Created in a field initializer on the main thread, so messages run there; what 0 carries the
	 * List<Item> from the scan, what 1 signals that deletion has ended.
	 */
	Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case 0:// 扫描完成
				progress.setVisibility(View.GONE);
				list.clear();
				list.addAll((List<Item>) msg.obj);
				// Sums every found folder, e.g. folders of 1 MB and 3 MB show about 4 MB.
				long total = 0;
				for (Item item : list) {
					total += item.size;
				}
				size_text.setText("发现垃圾 " + Formatter.formatFileSize(DustbinClearActivity.this, total));
				// The empty notice is only ever made visible here; the size text then reads zero.
				if (list.isEmpty()) {
					message.setText("手机很干净，没有发现垃圾");
					message.setVisibility(View.VISIBLE);
				}
				adapter.notifyDataSetChanged();
				break;
			case 1:// 清理完成
				Intent intent = new Intent(DustbinClearActivity.this, AdvertActivity.class);
				intent.putExtra("flag", "false");
				startActivity(intent);
				finish();
				break;
			}
			super.dispatchMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dustbinclear);
		size_text = (TextView) findViewById(R.id.dusClear_size);
		message = (TextView) findViewById(R.id.dusClear_message);
		progress = findViewById(R.id.dusClear_progress);
		listview = (ListView) findViewById(R.id.dusClear_listview);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Flips the flag in place; getView redraws the checkbox from it.
				list.get(position).check = !list.get(position).check;
				adapter.notifyDataSetChanged();
			}
		});
		// Database reads and recursive size walks run off the main thread; results reach the UI
		// only through the handler.
		new Thread() {
			public void run() {
				List<Item> found = new ArrayList<Item>();
				// 已安装应用的缓存，已卸载应用的残留
				scan(App_lication.app_cache, "app_cache", true, R.drawable.icon_file_huancun, "缓存", found);
				scan(App_lication.app_folder, "app_folder", false, R.drawable.icon_file_canliu, "残留", found);
				// found is handed over whole, and this thread does not touch it after sending.
				handler.obtainMessage(0, found).sendToTarget();
			}
		}.start();
	}

	// 读出表中每一行，应用安装状态等于installed且目录存在时加入列表
	private void scan(String dbName, String table, boolean installed, int icon, String kind, List<Item> found) {
		// The folder column is taken relative to the external storage root, e.g. a row with folder
		// "abc/cache" maps to <root>/abc/cache.
		File root = Environment.getExternalStorageDirectory();
		PackageManager pm = getPackageManager();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			// Opened read-only; if the file is missing or a column is absent, the exception is
			// logged and items added before the failure stay in found.
			db = SQLiteDatabase.openDatabase(getDatabasePath(dbName).getPath(), null,
					SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
			cursor = db.query(table, new String[] { "package_name", "app_name", "folder" }, null, null, null, null, null);
			while (cursor.moveToNext()) {
				// Keeps rows whose install state matches the argument, e.g. for app_folder
				// (installed false) a package that is still installed is skipped.
				if (isInstalled(pm, cursor.getString(0)) != installed) {
					continue;
				}
				File folder = new File(root, cursor.getString(2));
				if (folder.exists()) {
					Item item = new Item();
					// The display name is the app name followed by the kind suffix passed in.
					item.name = cursor.getString(1) + kind;
					item.folder = folder;
					// The size is computed now, on the worker thread, so drawing rows needs no
					// file access.
					item.size = sizeOf(folder);
					item.icon = icon;
					found.add(item);
				}
			}
		} catch (Exception e) {
			Log.e("读取数据库失败", dbName + ":" + e);
		} finally {
			// The finally block closes the cursor and database even when reading fails midway.
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
	}

	/**
	 * getPackageInfo throws NameNotFoundException for an unknown package, which is the only signal
	 * used for "not installed".
	 */
	private static boolean isInstalled(PackageManager pm, String packageName) {
		try {
			pm.getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * listFiles returns null for plain files (and for unreadable directories), which then count
	 * their own length, while directories count only their contents; e.g. a folder holding files
	 * of 10 and 20 bytes gives 30.
	 */
	static long sizeOf(File file) {
		File[] files = file.listFiles();
		if (files == null) {
			return file.length();
		}
		long size = 0;
		for (File f : files) {
			size += sizeOf(f);
		}
		return size;
	}

	/**
	 * Depth-first: children are removed before their parent, because File.delete fails on a
	 * non-empty directory; failures are ignored.
	 */
	static void delete(File file) {
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files) {
				delete(f);
			}
		}
		file.delete();
	}

	// 删除选中的目录后打开清理完成页面
	public void dusClear_button(View v) {
		// Folders are copied on the main thread so the worker never reads list.
		final List<File> folders = new ArrayList<File>();
		for (Item item : list) {
			if (item.check) {
				folders.add(item.folder);
			}
		}
		if (folders.isEmpty()) {
			Toast.makeText(this, "请至少选择一项", Toast.LENGTH_SHORT).show();
			return;
		}
		// Disabling the button keeps a second press from starting another deletion thread.
		v.setEnabled(false);
		progress.setVisibility(View.VISIBLE);
		new Thread() {
			public void run() {
				for (File folder : folders) {
					delete(folder);
				}
				// Sent only after every folder has been processed, so the result page opens once
				// deletion is done.
				handler.sendEmptyMessage(1);
			}
		}.start();
	}

	class ItemAdapter extends BaseAdapter {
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
				// Rows are recycled, and every field is set on each bind, so nothing stale from an
				// earlier position remains.
				convertView = getLayoutInflater().inflate(R.layout.dusclear_item_parent, parent, false);
			}
			Item item = list.get(position);
			((ImageView) convertView.findViewById(R.id.dusclear_image)).setImageResource(item.icon);
			((TextView) convertView.findViewById(R.id.dusclear_name)).setText(getString(R.string.text_cache_item,
					item.name, Formatter.formatFileSize(DustbinClearActivity.this, item.size)));
			((CheckBox) convertView.findViewById(R.id.dusclear_check)).setChecked(item.check);
			return convertView;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Analytics session calls are paired across onResume and onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}
}
