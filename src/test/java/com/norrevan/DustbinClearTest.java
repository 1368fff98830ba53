/*
 * Drives the junk-and-leftover clean from the main screen under Robolectric. Files written to
 * external storage and packages installed through Phone decide what the scan lists, and the tests
 * check the rows, what the clean deletes and which screen follows. A further test sends
 * package-removed broadcasts while the core service runs. It checks that the clean prompt appears
 * only while "uninstall_flag" in the "info" preferences is true, and that the prompt resets that
 * flag.
 */
package com.norrevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.text.format.Formatter;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import com.norrevan.service.CoreService;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Junk and leftover clean, and the leftover prompt after an uninstall. */
@RunWith(RobolectricTestRunner.class)
public class DustbinClearTest {

	/**
	 * Writes a file of the given number of zero bytes under external storage, creating parent
	 * folders first, so its length alone sets the size shown in the row.
	 */
	private static void junk(String path, int bytes) throws Exception {
		File file = new File(Environment.getExternalStorageDirectory(), path);
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(new byte[bytes]);
		}
	}

	/**
	 * Opens the clean screen from a freshly started main screen and returns once the progress view
	 * is GONE, which the tests take as the scan having finished.
	 */
	private static DustbinClearActivity openClean() {
		Phone.start().main_dustbinclear(null);
		DustbinClearActivity clear = Phone.next(DustbinClearActivity.class);
		Phone.waitFor(() -> clear.findViewById(R.id.dusClear_progress).getVisibility() == View.GONE);
		return clear;
	}

	/**
	 * Builds the adapter's view for row i without a recycled view and reads its name text.
	 */
	private static String row(ListView list, int i) {
		return ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.dusclear_name)).getText().toString();
	}

	@Test
	public void findsCacheOfInstalledAndLeftoversOfRemovedAppsAndCleansThem() throws Exception {
		// A user app with a launcher entry, so its folder is reported as cache; no weibo package
		// is installed, so the weibo folder counts as a leftover.
		Phone.install("com.tencent.mobileqq", "QQ", false, true, 100);
		junk("tencent/MobileQQ/diskcache/a.jpg", 3000);
		junk("sina/weibo/b.log", 5000);
		DustbinClearActivity clear = openClean();
		ListView list = clear.findViewById(R.id.dusClear_listview);
		assertEquals(2, list.getAdapter().getCount());
		// Each row holds the label plus the size formatted by the platform, here 3000 bytes for QQ
		// and 5000 for weibo.
		assertEquals("QQ缓存 (" + Formatter.formatFileSize(clear, 3000) + ")", row(list, 0));
		assertEquals("微博残留 (" + Formatter.formatFileSize(clear, 5000) + ")", row(list, 1));

		clear.dusClear_button(clear.findViewById(R.id.dusClear_button));
		Phone.waitFor(clear::isFinishing);
		File ext = Environment.getExternalStorageDirectory();
		assertFalse(new File(ext, "tencent/MobileQQ/diskcache").exists());
		// Only the cache subfolder goes; the app's own folder above it must survive.
		assertTrue(new File(ext, "tencent/MobileQQ").exists());
		assertFalse(new File(ext, "sina/weibo").exists());
		Intent advert = Phone.nextIntent();
		assertEquals(AdvertActivity.class.getName(), advert.getComponent().getClassName());
		// The clean passes "false" as the flag, while the speed-up passes "true".
		assertEquals("false", advert.getStringExtra("flag"));
	}

	@Test
	public void nothingOnStorageSaysSo() {
		DustbinClearActivity clear = openClean();
		// With empty storage there are no rows, and the message view is shown instead.
		assertEquals(0, clear.<ListView>findViewById(R.id.dusClear_listview).getAdapter().getCount());
		assertEquals(View.VISIBLE, clear.findViewById(R.id.dusClear_message).getVisibility());
	}

	@Test
	public void removalAfterOwnUninstallOffersTheClean() {
		Phone.start();
		// Creates and starts the CoreService that the main screen's start asked for, so the
		// broadcasts below arrive with it running.
		Phone.service(CoreService.class);
		Application app = RuntimeEnvironment.getApplication();
		Intent removed = new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.sina.weibo"));
		app.sendBroadcast(removed);
		ShadowLooper.idleMainLooper();
		// With the flag unset, the removal opens nothing.
		assertNull(Phone.nextIntent());

		SharedPreferences info = app.getSharedPreferences("info", Context.MODE_PRIVATE);
		info.edit().putBoolean("uninstall_flag", true).commit();
		app.sendBroadcast(removed);
		ShadowLooper.idleMainLooper();
		TempActivity temp = Phone.next(TempActivity.class);
		// The default here is true, so reading false shows that the prompt stored false rather
		// than just removing the key.
		assertFalse(info.getBoolean("uninstall_flag", true));
		temp.temp_ok(null);
		// Confirming the prompt must open the clean screen.
		Phone.next(DustbinClearActivity.class);
	}
}
