/*
 * Tests the settings screen: the version line, the shortcut and share entries, and the update
 * check. The check reads an update description from umeng/update.json in a temporary folder that
 * StubServer serves. The test rewrites that file between checks and finally stops the server. It
 * expects, in turn, a dialog, a no-update toast and a timeout toast.
 */
package com.norrevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.nio.file.Files;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Settings: version, shortcut, share and the update check against the stand-in update server. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/**
	 * A fresh folder for each test, removed afterwards and used as the server's data root.
	 */
	@Rule
	public TemporaryFolder data = new TemporaryFolder();

	private static SetActivity open() {
		Phone.start().main_menu_onclick(null);
		return Phone.next(SetActivity.class);
	}

	@Test
	public void versionShortcutAndShare() {
		SetActivity set = open();
		// The version name 1.0, as Robolectric reports it for this app.
		assertEquals("当前版本：1.0", ((TextView) set.findViewById(R.id.set_version)).getText().toString());
		set.pop_fenxiang(null);
		Intent chooser = Phone.nextIntent();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("apkName=com.norrevan"));
		set.pop_shorcut(null);
		assertEquals("已添加快捷方式", ShadowToast.getTextOfLatestToast());
		// Adding the shortcut also closes the screen.
		assertTrue(set.isFinishing());
	}

	@Test
	public void updateCheckShowsDialogNoUpdateOrTimeout() throws Exception {
		File json = new File(data.newFolder("umeng"), "update.json");
		// A version_code of 2 must count as an update, so the dialog names 1.1.
		Files.write(json.toPath(), "{\"version_code\":2,\"version\":\"1.1\",\"update_log\":\"新功能\"}".getBytes("UTF-8"));
		HttpServer server = Phone.serve(data.getRoot().toPath());
		SetActivity set = open();

		set.pop_gengxin(null);
		Phone.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(dialog).getMessage().toString().contains("1.1"));

		// A version_code of 1 must count as no update.
		Files.write(json.toPath(), "{\"version_code\":1,\"version\":\"1.0\"}".getBytes("UTF-8"));
		// Clears earlier toasts so the wait cannot match an old one.
		ShadowToast.reset();
		set.pop_gengxin(null);
		Phone.waitFor(() -> "没有更新".equals(ShadowToast.getTextOfLatestToast()));

		// no server answers
		Phone.unserve(server);
		// With the server stopped and the proxy settings cleared, the check must end in the
		// timeout toast.
		set.pop_gengxin(null);
		Phone.waitFor(() -> "超时".equals(ShadowToast.getTextOfLatestToast()));
	}
}
