/*
 * Tests the root-tool page, reached from the main screen's root button, against the StubServer
 * that Phone.serve sets up as HTTP and HTTPS proxy before each test. Phone.unserve removes it
 * again after each test. When the tool package is missing, pressing the button, or refusing and
 * then answering the dialog, starts DownService with an https URL. The test runs that service
 * until it stops itself and checks the APK it saved. When the tool is installed, the button opens
 * it.
 */
package com.norrevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.Button;

import com.norrevan.service.DownService;
import com.sun.net.httpserver.HttpServer;
import com.tallania.root.RootAdvert;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** The root-tool page, opened from the main screen's root button. */
@RunWith(RobolectricTestRunner.class)
public class RootAdvertTest {
	/**
	 * The package the page looks for; one test installs it with a launcher entry.
	 */
	private static final String TOOL = "com.zhiqupk.root";
	private HttpServer server;

	@Before
	public void serve() {
		// A path relative to the working directory the tests run in.
		server = Phone.serve(Paths.get("stubs/server/data"));
	}

	@After
	public void stop() {
		// Clears the proxy properties and restores the socket factory, so later tests in the same
		// JVM are unaffected.
		Phone.unserve(server);
	}

	private static RootAdvert open() {
		Phone.start().main_root(null);
		return Phone.next(RootAdvert.class);
	}

	@Test
	public void notInstalledToolIsDownloadedAndButtonRelabelled() throws Exception {
		RootAdvert root = open();
		Button button = (Button) root.findViewById(R.id.root_button);
		// The label shown while the tool is absent; the press switches it to the download label.
		assertEquals(root.getString(R.string.root_button), button.getText().toString());
		button.performClick();
		assertEquals(root.getString(R.string.root_button_download), button.getText().toString());
		// Only checks the request; the service itself is still queued for the next line.
		assertHttps();
		DownService service = Phone.service(DownService.class);
		// Runs the main looper until the download ends and the service stops itself.
		Phone.waitFor(() -> shadowOf(service).isStoppedBySelf());
		File apk = new File(Environment.getExternalStorageDirectory(), "quyu/downAPP/root.apk");
		// The downloaded file passes the page's own check.
		assertTrue(root.appIsExist(root, apk.getPath()));
		// a package that another app puts in the shared folder is not taken for the download
		Files.write(apk.toPath(), new byte[] { 1 });
		assertFalse(root.appIsExist(root, apk.getPath()));
	}

	private static void assertHttps() {
		// Reads every start request without consuming it, so Phone.service can still take the
		// request afterwards.
		for (Intent started : shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices()) {
			if (DownService.class.getName().equals(started.getComponent().getClassName())) {
				assertEquals("https", Uri.parse(started.getStringExtra("url")).getScheme());
			}
		}
	}

	@Test
	public void installedToolIsOpened() {
		// Phone.install adds the launcher entry com.zhiqupk.root.Main, which the button must open.
		Phone.install(TOOL, "一键root大师", false, true, 10);
		RootAdvert root = open();
		Button button = (Button) root.findViewById(R.id.root_button);
		assertEquals(root.getString(R.string.root_button_open), button.getText().toString());
		button.performClick();
		Intent open = Phone.nextIntent();
		assertEquals(TOOL + ".Main", open.getComponent().getClassName());
	}

	@Test
	public void refusingThenAnsweringNoStartsTheDownload() {
		RootAdvert root = open();
		root.root_refuse(null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Refusing asks again with this message.
		assertEquals(root.getString(R.string.root_refuse), shadowOf(dialog).getMessage().toString());
		Button no = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
		// The positive button is the one labelled "否", and pressing it starts the download.
		assertEquals("否", no.getText().toString());
		no.performClick();
		ShadowLooper.idleMainLooper();
		assertHttps();
		DownService service = Phone.service(DownService.class);
		Phone.waitFor(() -> shadowOf(service).isStoppedBySelf());
		// The same target file as the button's download.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "quyu/downAPP/root.apk").isFile());
	}
}
