/*
 * Checks the main screen: what the app's start sets up, the storage and app-count text with its
 * ring, the double back press that exits, and where each button and menu entry leads. Screens are
 * read from Robolectric's queue of started activities in the order the buttons were pressed.
 */
package com.norrevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.text.format.Formatter;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.TextView;
import com.lanranex.youxizhushou.QuYuMainActivity;
import com.norrevan.service.CoreService;
import com.norrevan.service.MemoryWarn;
import com.norrevan.util.RoundProgressBar;
import com.tallania.root.RootAdvert;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void startShowsStorageAndAppCountAndStartsServices() {
		Application app = RuntimeEnvironment.getApplication();
		List<String> services = new ArrayList<String>();
		Intent started;
		// Drains the service requests made while the Application was created, before any activity
		// exists.
		while ((started = shadowOf(app).getNextStartedService()) != null) {
			services.add(started.getComponent().getClassName());
		}
		assertTrue(services.contains(CoreService.class.getName()));
		assertTrue(services.contains(MemoryWarn.class.getName()));
		// Both databases must exist on disk and hold data once the app has started.
		assertTrue(app.getDatabasePath("app_cache.db").length() > 0);
		assertTrue(app.getDatabasePath("app_folder.db").length() > 0);

		Phone.install("com.example.one", "One", false, true, 10);
		Phone.install("com.example.two", "Two", false, false, 10);
		Phone.install("com.example.sys", "Sys", true, true, 10);
		// the user apps are these two and this app; 1000 blocks of 4096 bytes, 250 of them free: 75 % used
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 250, 250);
		// Started after the installs and storage stats so that the screen reads them.
		MainActivity main = Phone.start();

		String text = ((TextView) main.findViewById(R.id.main_text)).getText().toString();
		// Free space is 250 × 4096 = 1,024,000 bytes of 1000 × 4096 = 4,096,000, with 3 user apps,
		// each size formatted by the platform.
		assertEquals(main.getString(R.string.main_momory, 3, Formatter.formatFileSize(app, 250 * 4096L),
				Formatter.formatFileSize(app, 1000 * 4096L)), text);
		final RoundProgressBar ring = (RoundProgressBar) main.findViewById(R.id.main_progressbar);
		// the ring counts up to the used share plus nine
		Phone.waitFor(() -> ring.getProgress() == 84);
	}

	@Test
	public void backTwiceWithinTwoSecondsExits() {
		MainActivity main = Phone.start();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
		// The first press is consumed and only shows the toast.
		assertTrue(main.onKeyUp(KeyEvent.KEYCODE_BACK, back));
		assertEquals("再按一次退出本程序", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		// The second press comes right after the first, well inside the window, and closes the
		// screen.
		main.onKeyUp(KeyEvent.KEYCODE_BACK, back);
		assertTrue(main.isFinishing());
	}

	@Test
	public void buttonsOpenTheirScreens() throws Exception {
		MainActivity main = Phone.start();
		// Each press queues one started activity and nextIntent takes them in order, so each check
		// must follow its own press.
		main.main_uninstall(null);
		assertOpens(UninstallActivity.class);
		main.main_apkclear(null);
		assertOpens(APKClear.class);
		main.main_dustbinclear(null);
		assertOpens(DustbinClearActivity.class);
		main.main_jiasu(null);
		assertOpens(Jiasu.class);
		main.main_root(null);
		assertOpens(RootAdvert.class);
		main.main_menu_onclick(null);
		assertOpens(SetActivity.class);
		main.main_more(null);
		// The more screen is built and set up as well, and must not close itself at once.
		assertFalse(Phone.next(QuYuMainActivity.class).isFinishing());

		main.pop_haoping(null);
		// Rating opens the store page of this app's own package.
		Intent market = Phone.nextIntent();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=com.norrevan", market.getDataString());
		main.pop_fenxiang(null);
		Intent chooser = Phone.nextIntent();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		// The share text inside the chooser ends with this app's package.
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("apkName=com.norrevan"));

		// FAQ: the page in the assets
		main.pop_wenti(null);
		Pop_wenti faq = Phone.next(Pop_wenti.class);
		WebView web = (WebView) faq.findViewById(R.id.our_webview);
		assertEquals("file:///android_asset/question.html", shadowOf(web).getLastLoadedUrl());
		// read() returns the first byte, or -1 for an empty file, so this needs a page that exists
		// and starts with a non-zero byte.
		assertTrue(faq.getAssets().open("question.html").read() > 0);
	}

	/**
	 * Takes the next started activity and checks its class; with none queued the call fails with
	 * an exception.
	 */
	private static void assertOpens(Class<?> cls) {
		Intent intent = Phone.nextIntent();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
	}
}
