/*
 * Tests the uninstaller and the recycle bin on a phone without root. Apps come from Phone.install
 * with chosen APK sizes and install times. The activity loads its user and system lists on a
 * worker thread into two ViewPager pages, and the tests wait for each result on the main looper.
 * The first test covers four sort orders, uninstalling selected user apps through delete screens,
 * and backing up a system app whose disabling fails. It then restores and deletes that backup from
 * the bin. The second test covers an app removed elsewhere after it was selected.
 */
package com.norrevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import com.norrevan.db.APP_bean;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Uninstaller and recycle bin, from the main screen on a phone without root. */
@RunWith(RobolectricTestRunner.class)
public class UninstallTest {

	/**
	 * Reads the app names in adapter order, so the list equalities below check order as well as
	 * membership.
	 */
	private static List<String> names(ListView page) {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < page.getAdapter().getCount(); i++) {
			names.add(((APP_bean) page.getAdapter().getItem(i)).getAppName());
		}
		return names;
	}

	private static void sort(Spinner spinner, int pos) {
		// the touch tells the activity which page the chosen sort is for
		long t = SystemClock.uptimeMillis();
		// A single down event at (1, 1) on the spinner before the selection is made.
		spinner.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		spinner.setSelection(pos);
	}

	@Test
	public void uninstallerAndRecycleBin() throws InterruptedException {
		// sizes of different digit counts: text order must still be size order; installed oldest first
		Phone.install("com.user.big", "Alpha", false, true, 30000);
		// Lets firstInstallTime, taken from the clock, differ between installs, so the age order
		// is fixed.
		Thread.sleep(5);
		Phone.install("com.user.small", "Beta", false, true, 900);
		Thread.sleep(5);
		// Installed without a launcher entry, yet still one of the three user apps.
		Phone.install("com.user.mid", "Gamma", false, false, 5000);
		// No pause here: its time may equal Gamma's, which does not matter because a system app
		// sits on the other page.
		Phone.install("com.sys.tool", "Systool", true, false, 2000);
		MainActivity main = Phone.start();
		main.main_uninstall(null);
		UninstallActivity un = Phone.next(UninstallActivity.class);
		ViewPager pager = un.findViewById(R.id.uninstall_viewpager);
		TextView count = un.findViewById(R.id.uninstall_appSize);
		Button button = un.findViewById(R.id.uninstall_button);
		// the lists come from a worker thread in two messages: wait until page 0 shows its list
		Phone.waitFor(() -> pager.getChildCount() == 2 && count.getText().toString().equals("共3个")
				&& names((ListView) pager.getChildAt(0)).size() == 3);
		ListView user = (ListView) pager.getChildAt(0);
		ListView system = (ListView) pager.getChildAt(1);
		assertEquals(3, names(user).size());
		assertTrue(names(system).contains("Systool"));
		assertFalse(names(system).contains("Alpha"));

		List<String> installed = names(user);
		Spinner spinner = un.findViewById(R.id.uninstall_appsort);
		sort(spinner, 1);
		// Smallest APK first: 900, 5000 and 30000 bytes. Compared as text, 30000 would come before
		// 5000.
		Phone.waitFor(() -> names(user).equals(List.of("Beta", "Gamma", "Alpha")));
		sort(spinner, 2);
		// Newest install first, the reverse of the install order Alpha, Beta, Gamma.
		Phone.waitFor(() -> names(user).equals(List.of("Gamma", "Beta", "Alpha")));
		sort(spinner, 0);
		// Choice 0 brings back the order first shown.
		Phone.waitFor(() -> names(user).equals(installed));
		sort(spinner, 3);
		// Sorted by name.
		Phone.waitFor(() -> names(user).equals(List.of("Alpha", "Beta", "Gamma")));

		un.uninstall_disable(null);
		// With nothing selected, the button only warns.
		assertEquals("请至少选择一项", ShadowToast.getTextOfLatestToast());
		// In name order, rows 0 and 1 are Alpha and Beta, that is com.user.big and com.user.small.
		user.performItemClick(null, 0, 0);
		user.performItemClick(null, 1, 1);
		Phone.waitFor(() -> button.getText().toString().equals("卸载(已选2个)"));
		un.uninstall_disable(null);
		List<String> deleted = new ArrayList<>();
		// Each poll takes at most one started activity; the two delete screens may arrive in
		// either order, hence the sort.
		Phone.waitFor(() -> {
			Intent i = Phone.nextIntent();
			if (i != null) {
				assertEquals(Intent.ACTION_DELETE, i.getAction());
				deleted.add(i.getData().toString());
			}
			return deleted.size() == 2;
		});
		Collections.sort(deleted);
		assertEquals(List.of("package:com.user.big", "package:com.user.small"), deleted);
		// When done, the label drops its selection count.
		Phone.waitFor(() -> button.getText().toString().equals("卸载"));

		// system page: backed up, then disabling needs root
		un.uninstall_system(null);
		// Looked up by name, because the system page may hold other entries.
		int tool = names(system).indexOf("Systool");
		system.performItemClick(null, tool, tool);
		Phone.waitFor(() -> button.getText().toString().equals("卸载(已选1个)"));
		un.uninstall_disable(null);
		Phone.waitFor(() -> "卸载失败，请允许本应用获取root权限".equals(ShadowToast.getTextOfLatestToast()));
		File backup = new File(Environment.getExternalStorageDirectory(), "quyu/dustbin/com.sys.tool.apk");
		// The backup has the length of the 2000-byte APK that Phone.install wrote.
		assertEquals(2000, backup.length());

		un.uninstall_dustbin(null);
		// The bin lists the one backed-up app.
		Dustbin_Activity bin = Phone.next(Dustbin_Activity.class);
		ListView list = bin.findViewById(R.id.dustbin_listview);
		assertEquals(1, list.getAdapter().getCount());
		list.performItemClick(null, 0, 0);
		bin.Recovery_app(null);
		Intent install = Phone.nextIntent();
		// Recovering opens the installer on the backup file itself.
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(backup.getPath(), install.getData().getPath());
		list.performItemClick(null, 0, 0);
		list.performItemClick(null, 0, 0);
		bin.completely_remove_app(null);
		// Removal deletes the file, empties the list and shows the empty warning.
		assertFalse(backup.exists());
		assertEquals(View.VISIBLE, bin.findViewById(R.id.warn_empty).getVisibility());
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void selectedAppRemovedElsewhereCountsAsUninstalled() {
		Phone.install("com.user.gone", "Gone", false, true, 100);
		Phone.start().main_uninstall(null);
		UninstallActivity un = Phone.next(UninstallActivity.class);
		ViewPager pager = un.findViewById(R.id.uninstall_viewpager);
		Button button = un.findViewById(R.id.uninstall_button);
		Phone.waitFor(() -> pager.getChildCount() == 2 && names((ListView) pager.getChildAt(0)).size() == 1);
		ListView user = (ListView) pager.getChildAt(0);
		user.performItemClick(null, 0, 0);
		// The package is removed from the package manager after it was selected, without the
		// activity being told.
		shadowOf(un.getPackageManager()).deletePackage("com.user.gone");
		un.uninstall_disable(null);
		// A package that is already gone counts as uninstalled: the success toast shows, the label
		// resets and the list ends empty.
		Phone.waitFor(() -> "卸载成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("卸载", button.getText().toString());
		assertEquals(0, user.getAdapter().getCount());
	}
}
