/*
 * Lists user-installed apps and system apps on two ViewPager pages, lets the user tick entries,
 * and removes the ticked ones: user apps by uninstalling, system apps by disabling or silently
 * uninstalling them. A background thread loads both lists into listAll and posts them to the
 * Handler, which builds one ListView per list. Worker threads post every later UI change (button
 * label, count text, list refresh, result toasts) through sendMessage instead of updating views
 * themselves. Ticked apps are kept as package names in personalList and systemList, one list per
 * page, and tempList tracks the list that the sort spinner applies to. After an uninstall,
 * clearCount prunes apps that are gone or disabled and clears every tick.
 */
package com.norrevan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.norrevan.adapter.Adapter_Personal_application;
import com.norrevan.adapter.Adapter_Uninstall;
import com.norrevan.db.APP_bean;
import com.norrevan.util.PackageUtils;
import com.norrevan.util.util;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class UninstallActivity extends Activity {

	private TextView appSize;
	private ViewPager viewpager;
	/**
	 * Pages handed to Adapter_Uninstall, filled once by message 0 in list order: index 0 holds
	 * user apps and index 1 holds system apps.
	 */
	private List<View> viewpagerList = new ArrayList<View>();
	private Adapter_Uninstall adapterViewPager;
	private Spinner uninstall_appsort;
	private Button uninstall_button;
	/**
	 * Assigned by the loader thread and null until loading finishes, which is why the touch and
	 * page listeners test it; index i holds the data for page i.
	 */
	private List<List<APP_bean>> listAll;
	/**
	 * Sorting works on this copy, so tempList keeps the default order that spinner position 0
	 * sends back unchanged.
	 */
	private List<APP_bean> sortList = new ArrayList<APP_bean>();
	private List<APP_bean> tempList = new ArrayList<APP_bean>();
	private PackageManager packageManager;

	/**
	 * Created on the main thread, so every message from sendMessage is handled here on it: 0 lists
	 * loaded, 1 list ready after a sort, 2 tick count, 3 page size, 4 uninstall result, 5 root
	 * tool prompt, 6 replace one page's adapter data.
	 */
	private Handler handler = new Handler() {
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case 0: {
				List<List<APP_bean>> lists = (List<List<APP_bean>>) msg.obj;
				// Builds pages in list order, so page i shows lists.get(i), and setOnClick gives
				// each page its tick toggle.
				for (int i = 0; i < lists.size(); i++) {
					ListView listview = new ListView(UninstallActivity.this);
					Adapter_Personal_application adapter = new Adapter_Personal_application(UninstallActivity.this, lists.get(i));
					listview.setAdapter(adapter);
					setOnClick(listview);
					viewpagerList.add(listview);
				}
				adapterViewPager.notifyDataSetChanged();
				// The spinner's first selection may come after the lists: it then re-sends page 0's list.
				tempList = lists.get(0);
				util.dismissProgress();
				util.dismissProgress();
				appSize.setText("共" + msg.arg1 + "个");
				break;
			}
			case 1:// 排序之后刷新ListView的适配器
				Log.e("", "收到消息");
				util.dismissProgress();
				// The sort kind in arg1 is ignored here; the list goes to whichever page is
				// showing when this message is handled, by way of message 6.
				UninstallActivity.this.sendMessage(6, viewpager.getCurrentItem(), msg.obj);
				break;
			case 2:
				Log.e("handler收到消息2，刷新按钮", "msg.arg1" + msg.arg1);
				// arg1 is the tick count of the current page; for example, 3 appends a "selected
				// 3" suffix to the uninstall label, and 0 restores the plain label.
				if (msg.arg1 > 0) {
					uninstall_button.setText(getResources().getString(R.string.uninstall) + "(已选" + msg.arg1 + "个)");
				} else {
					uninstall_button.setText(getResources().getString(R.string.uninstall));
				}
				util.dismissProgress();
				break;
			case 3:// 第几个页面的大小
				util.dismissProgress();
				appSize.setText("共" + msg.arg1 + "个");
				break;
			case 4:// 卸载成功与失败
				switch (msg.arg1) {
				case 0:
					Toast.makeText(UninstallActivity.this, "卸载失败，请允许本应用获取root权限", Toast.LENGTH_LONG).show();
					break;
				case 1:
					Toast.makeText(UninstallActivity.this, "卸载成功", Toast.LENGTH_LONG).show();
					break;
				// Result 2 means an app stayed installed after the uninstall attempt on page 0;
				// PackageUtils.delete is then called for every ticked package of the current page.
				case 2:
					List<String> selection;
					if (getViewPagerCurrentItem() == 0) {
						selection = personalList;
					} else {
						selection = systemList;
					}
					for (String s : selection) {
						PackageUtils.delete(UninstallActivity.this, s);
					}
					break;
				default:
					break;
				}
				// Runs for every result, failure included, so ticks and counts are always reset
				// afterwards.
				clearCount();
				util.dismissProgress();
				break;
			case 5:
				util.downLoadAPK(UninstallActivity.this, "卸载提示", "您还没有root权限,是否下载\"一键root大师\"来获取root权限？",
						"https://cdn.example/apk/root_tool.apk", "一键root大师");
				break;
			case 6:
				Log.e("刷新数据", "刷新listview的数据");
				// The pager's child index is used as the page index, and the refresh is skipped
				// when that child is not present.
				if (viewpager != null && viewpager.getChildAt(msg.arg1) != null) {
					ListView lv = (ListView) viewpager.getChildAt(msg.arg1);
					Adapter_Personal_application adapters = (Adapter_Personal_application) lv.getAdapter();
					adapters.setList((List<APP_bean>) msg.obj);
					adapters.notifyDataSetChanged();
				}
				break;
			default:
				break;
			}
		};
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_uninstall);
		packageManager = getPackageManager();
		initView();
		initData();
	}

	@Override
	protected void onStop() {
		super.onStop();
		util.dismissProgress();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// On returning to this screen while page 0 shows, user apps whose package no longer
		// resolves or whose getNamePAK file is gone are dropped, then both pages are refreshed.
		List<APP_bean> removed = new ArrayList<APP_bean>();
		if (viewpager.getCurrentItem() == 0) {
			for (APP_bean s : listAll.get(0)) {
				if (getPackageInfo(s.getPackageName()) == null || !appIsInstall(UninstallActivity.this, s.getNamePAK())) {
					removed.add(s);
				}
			}
			listAll.get(0).removeAll(removed);
			sendMessage(6, 0, listAll.get(0));
			sendMessage(6, 1, listAll.get(1));
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	protected void onResume() {
		super.onResume();
		// 友盟统计
		MobclickAgent.onResume(this);
	};

	protected void onPause() {
		// 友盟统计
		MobclickAgent.onPause(this);
		super.onPause();
	};

	private void initView() {
		uninstall_button = (Button) findViewById(R.id.uninstall_button);
		viewpager = (ViewPager) findViewById(R.id.uninstall_viewpager);

		adapterViewPager = new Adapter_Uninstall(this, viewpagerList);
		viewpager.setAdapter(adapterViewPager);
		appSize = (TextView) findViewById(R.id.uninstall_appSize);
		uninstall_appsort = (Spinner) findViewById(R.id.uninstall_appsort);
		String[] mItems = getResources().getStringArray(R.array.sort_array);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.item_uninstall_spinner, mItems);
		uninstall_appsort.setAdapter(adapter);
		adapter.setDropDownViewResource(R.layout.simple_dropdown);
		uninstall_appsort.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (listAll != null && viewpager != null) {
					// The touch comes before the selection callback, so this records which page's
					// list the chosen sort applies to. Until the first touch, tempList is page 0's
					// list once the lists have arrived (empty before).
					tempList = listAll.get(viewpager.getCurrentItem());
				}
				return false;
			}
		});
		uninstall_appsort.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

				// Rebuilt from tempList on each selection, so a sort always starts from the
				// default order of the chosen page.
				sortList.clear();
				sortList.addAll(tempList);
				Log.e("排序", sortList.toString() + "sortlist：" + sortList.size());
				switch (pos) {
				case 0:// 默认排序
					// The arg1 values in these messages name the sort kind, but handler case 1
					// does not read them.
					sendMessage(1, 3, tempList);
					break;
				case 1:// 按照大小
					Collections.sort(sortList, new sortClass(2));
					sendMessage(1, 2, sortList);
					break;
				case 2:// 按照时间(最新)
					Collections.sort(sortList, new sortClass(0));
					sendMessage(1, 0, sortList);
					break;
				case 3:// 按照名称
					Collections.sort(sortList, new sortClass(1));
					sendMessage(1, 1, sortList);
					break;
				default:
					break;
				}

			}

			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			// Last position reported by onPageScrolled; the position < 2 check keeps it a valid
			// index into the two lists of listAll.
			private int tempScreen = 0;

			public void onPageSelected(int arg0) {
				Log.e("setOnPageChangeListener", "onPageSelected");
			}

			public void onPageScrolled(int position, float arg1, int arg2) {
				Log.e("setOnPageChangeListener", "onPageScrolled");
				if (position < 2)
					tempScreen = position;
			}

			public void onPageScrollStateChanged(int state) {
				// Once scrolling settles, the count text and the uninstall label are updated for
				// the page that was landed on, and the spinner will sort that page's list.
				if (state == ViewPager.SCROLL_STATE_IDLE) {
					Log.e("setOnPageChangeListener", "onPageScrollStateChanged" + tempScreen);
					if (listAll != null) {
						tempList = listAll.get(tempScreen);
						sendMessage(3, tempList.size(), tempScreen);
						if (tempScreen == 0) {
							sendMessage(2, personalList.size(), tempScreen);
						} else {
							sendMessage(2, systemList.size(), tempScreen);
						}
					}
				}
			}
		});

	}

	private void initData() {

		// The progress shown here is dismissed when message 0 arrives.
		util.showProgress(this, "sd");
		new Thread() {
			public void run() {
				List<List<APP_bean>> lists = new ArrayList<List<APP_bean>>();
				lists.add(util.getAllAppsNoSystem(UninstallActivity.this));
				lists.add(util.getAllApps(UninstallActivity.this, true));
				// Set before the messages are posted, so the handler and the listeners see the
				// lists as soon as message 0 is handled.
				listAll = lists;
				sendMessage(0, lists.get(0).size(), lists);
				// Messages are handled in order, so message 0 has created the ListViews before
				// this default-order refresh of page 0 reaches case 6.
				sendMessage(1, 3, lists.get(0));
			};
		}.start();
	}

	private void setOnClick(ListView listview) {
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
				// Reads the list from the adapter, so a tick applies to the sorted order currently
				// displayed.
				final Adapter_Personal_application adapter = (Adapter_Personal_application) listview.getAdapter();
				List<APP_bean> list = adapter.getList();

				String packageName = list.get(position).getPackageName();
				if (list.get(position).getIfSelect().equals("true")) {
					list.get(position).setIfSelect("false");
					if (getViewPagerCurrentItem() == 0) {
						// The contains checks keep each package at most once, and a count message
						// is posted only when the tick list actually changed.
						if (personalList.contains(packageName)) {
							personalList.remove(packageName);
							sendMessage(2, personalList.size(), 0);
						}
					} else {
						if (systemList.contains(packageName)) {
							systemList.remove(packageName);
							sendMessage(2, systemList.size(), 1);
						}
					}
				} else {
					if (getViewPagerCurrentItem() == 0) {
						if (!personalList.contains(packageName)) {
							personalList.add(packageName);
							sendMessage(2, personalList.size(), 0);
						}
					} else {
						if (!systemList.contains(packageName)) {
							systemList.add(packageName);
							sendMessage(2, systemList.size(), 1);
						}
					}
					list.get(position).setIfSelect("true");
				}
				adapter.setList(list);
				adapter.notifyDataSetChanged();
			}
		});
	}

	private int getViewPagerCurrentItem() {
		return viewpager.getCurrentItem();
	}

	/**
	 * Posts to the main-thread handler, so it is safe to call from worker threads; obj may be
	 * null, as in the result messages.
	 */
	private void sendMessage(int what, int arg1, Object obj) {
		Message msg = new Message();
		msg.what = what;
		msg.arg1 = arg1;
		msg.obj = obj;
		handler.sendMessage(msg);
	}

	public void uninstall_nomol(View v) {
		viewpager.setCurrentItem(0);// 切换界面
	}

	public void uninstall_system(View v) {
		viewpager.setCurrentItem(1);
	}

	public void uninstall_dustbin(View v) {
		Intent i = new Intent(this, Dustbin_Activity.class);
		startActivity(i);
	}

	/**
	 * The context is not used: the result is simply whether a file exists at path, which callers
	 * pass as the app's APK path.
	 */
	public boolean appIsInstall(Context context, String path) {
		File f = new File(path);
		if (f.exists()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Ticked package names for page 1 and page 0; filled by setOnClick and emptied by clearCount.
	 */
	private List<String> systemList = new ArrayList<String>();
	private List<String> personalList = new ArrayList<String>();

	public void uninstall_disable(View v) {// 卸载应用
		// The check uses only the page that is showing, so ticks on the other page do not count.
		if (getViewPagerCurrentItem() == 0 && personalList.size() == 0) {
			Toast.makeText(this, "请至少选择一项", Toast.LENGTH_SHORT).show();
			return;
		} else if (getViewPagerCurrentItem() == 1 && systemList.size() == 0) {
			Toast.makeText(this, "请至少选择一项", Toast.LENGTH_SHORT).show();
			return;
		} else {
			util.showProgress(this, "fsd");
			new Thread() {
				// 如果是个人应该，判断是否可以卸载
				public void run() {
					// Writes uninstall_flag to the "info" preferences before any removal starts.
					getSharedPreferences("info", Context.MODE_PRIVATE).edit().putBoolean("uninstall_flag", true).commit();
					if (getViewPagerCurrentItem() == 0) {
						System.out.println("删除：" + personalList.toString());
						for (int i = 0; i < personalList.size(); i++) {
							String packageName = personalList.get(i);
							PackageInfo info = getPackageInfo(packageName);
							// An app already removed outside this screen counts as uninstalled.
							personal_unin_flag = info == null ? 1 : personalRootUninstall(packageName, info.applicationInfo.publicSourceDir);

							// Stops at the first app that is still installed; for example, ticks A
							// and B where A returns 1 and B returns 2 end the loop with result 2.
							if (personal_unin_flag == 2) {
								break;
							}
						}

						switch (personal_unin_flag) {
						case 0:
							sendMessage(4, 0, null);
							break;
						case 1:
							sendMessage(4, 1, null);
							Log.e("listall删除之后的结果", "--" + listAll);
							break;
						case 2:
							sendMessage(4, 2, null);
							break;
						default:
							break;
						}
					} else if (getViewPagerCurrentItem() == 1) {// 系统应用，判断是否可以监护
						System.out.println("删除：" + systemList.toString());
						for (int i = 0; i < systemList.size(); i++) {
							String packageName = systemList.get(i);
							PackageInfo info = getPackageInfo(packageName);
							// An app already removed outside this screen counts as handled.
							if (info == null) {
								personal_unin_flag = 1;
								continue;
							}
							util.saveAPK(UninstallActivity.this, info.applicationInfo.publicSourceDir, 0);
							// On API levels from KITKAT_WATCH up the app is disabled; below that
							// it is silently uninstalled from its APK path. A copy of the APK is
							// saved first either way.
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH)
								// 禁用
								PackageUtils.disableAPP(UninstallActivity.this, packageName);
							else
								PackageUtils.uninstallSilent(UninstallActivity.this, info.applicationInfo.publicSourceDir);
							// Counts as success if the package is now disabled or its APK file is
							// gone; each package overwrites the flag, so the result reported is
							// that of the last package.
							if ((getPackageInfo(packageName) != null && !getPackageInfo(packageName).applicationInfo.enabled) || !appIsInstall(UninstallActivity.this, info.applicationInfo.publicSourceDir)) {
								// 禁用成功
								personal_unin_flag = 1;
								Log.e("systemUninstall", "success");
							} else {
								// 禁用失败
								personal_unin_flag = 0;
								Log.e("systemUninstall", "failed");
							}
						}
						if (personal_unin_flag == 0) {
							sendMessage(4, 0, null);
						} else {
							sendMessage(4, 1, null);
							Log.e("listall删除之后的结果", "--" + listAll);
						}
					}
				};
			}.start();
		}
	}

	/**
	 * Result code of the package handled most recently in uninstall_disable: 0 failed, 1 removed
	 * or disabled, 2 still installed.
	 */
	private int personal_unin_flag = 0;// 卸载标志位

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			util.dismissProgress();
		}
		return super.onKeyDown(keyCode, event);
	}

	public void back(View v) {
		finish();
	}

	/**
	 * Returns null for a package that is not installed, printing the exception; callers read null
	 * as "already removed".
	 */
	private PackageInfo getPackageInfo(String packageName) {
		PackageInfo info = null;
		try {
			info = packageManager.getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return info;
	}

	/**
	 * Clears both tick lists, then scans both pages for ticked beans, marking for removal those
	 * that are missing, disabled or without their getNamePAK file, and unticks all of them.
	 */
	public void clearCount() {
		personalList.clear();
		systemList.clear();
		List<APP_bean> removed = new ArrayList<APP_bean>();
		if (listAll != null) {
			for (int i = 0; i < listAll.size(); i++) {
				for (APP_bean bean : listAll.get(i)) {
					if (bean.getIfSelect().contains("true")) {
						if (getPackageInfo(bean.getPackageName()) == null || !getPackageInfo(bean.getPackageName()).applicationInfo.enabled || !appIsInstall(UninstallActivity.this, bean.getNamePAK()))// 滤除不需要存在的应用
							removed.add(bean);
						bean.setIfSelect("false");
					}
				}
			}
			// 将listAll里面的数据去掉
			listAll.get(viewpager.getCurrentItem()).removeAll(removed);
			sendMessage(6, viewpager.getCurrentItem(), listAll.get(viewpager.getCurrentItem()));
			// 刷新按钮
			sendMessage(2, 0, 0);
			// 刷新大小
			sendMessage(3, listAll.get(viewpager.getCurrentItem()).size(), 0);
		}
	}

	/**
	 * Returns 1 when, after PackageUtils.uninstallNormal, the package no longer resolves or its
	 * APK file is gone, and 2 otherwise.
	 */
	private int personalRootUninstall(String packageName, String path) {
		PackageUtils.uninstallNormal(UninstallActivity.this, packageName);
		if (getPackageInfo(packageName) == null || !appIsInstall(UninstallActivity.this, path)) {
			return 1;
		} else {
			return 2;
		}
	}

	private boolean personalNormalUninstall(String packageName, String path) {

		// Returns true whatever PackageUtils.delete does.
		PackageUtils.delete(UninstallActivity.this, packageName);
		return true;
	}

	/**
	 * @说明 自定义比较器
	 */
	class sortClass implements Comparator {
		private int flag = 0;

		public sortClass(int flag) {
			this.flag = flag;
		}

		/**
		 * The flag picks the order: 0 sorts by date with the newest first, 1 sorts by app name
		 * using a Chinese-locale Collator, and 2 sorts by size; any other value returns 0 and
		 * leaves the order unchanged.
		 */
		public int compare(Object o1, Object o2) {
			int ret = 0;
			APP_bean app0 = (APP_bean) o1;
			APP_bean app1 = (APP_bean) o2;
			switch (flag) {
			case 0:// 最新的在前面
				// The operands are swapped, so a later date compares as smaller and sorts first.
				ret = app1.getDate().compareTo(app0.getDate());
				break;
			case 1:// 按名称排序
				// A new Collator is fetched for every comparison.
				Collator cmp = Collator.getInstance(Locale.CHINESE);
				ret = cmp.compare(app0.getAppName(), app1.getAppName());
				break;
			case 2:
				// Size order is the lexicographic order of the strings that toSortableString
				// returns for each size.
				ret = app0.toSortableString(app0.getSize()).compareTo(app1.toSortableString(app1.getSize()));
				break;
			default:
				break;
			}
			return ret;
		}
	}

}
