/*
 * Robolectric tests of the result screen that follows a speed-up, whose offer list comes from an
 * HTTP server started over stubs/server/data before each test and stopped after it. One test
 * checks the two served offers in order, then stops the server and checks that a new result screen
 * still shows the first offer. The other downloads the first offer through DownService, compares
 * the saved APK byte for byte with the served file and expects an install intent and a "下载完成"
 * notice; it then stops the server during the second download and expects "下载失败", no file and no
 * further intent.
 */
package com.norrevan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import com.norrevan.service.DownService;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Result screen with app offers, and its downloads: through the stand-in server as the app's HTTP proxy. */
@RunWith(RobolectricTestRunner.class)
public class AdvertTest {
	private HttpServer server;

	@Before
	public void serve() {
		server = Phone.serve(Paths.get("stubs/server/data"));
	}

	@After
	public void stop() {
		// Also runs after tests that stopped the server part-way through.
		Phone.unserve(server);
	}

	// main screen -> speed-up -> its button -> the result screen with flag "true"
	private ListView speedUpResult() {
		Phone.start().main_jiasu(null);
		Phone.next(Jiasu.class).jiasu_button(null);
		AdvertActivity advert = Phone.next(AdvertActivity.class);
		assertEquals("加速完成", ((TextView) advert.findViewById(R.id.advert_title)).getText().toString());
		ListView list = (ListView) advert.findViewById(R.id.advert_listview);
		// The offer list fills asynchronously; both tests rely on exactly two rows.
		Phone.waitFor(() -> list.getAdapter().getCount() == 2);
		return list;
	}

	private static String rowTitle(ListView list, int row) {
		// Builds the row with no convertView and reads its title view.
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.zhuati_xizai_adap_nameId))
				.getText().toString();
	}

	@Test
	public void resultListsServedOffersThenCachedOnesWhenServerIsGone() {
		ListView list = speedUpResult();
		assertEquals("天气通", rowTitle(list, 0));
		assertEquals("记账本", rowTitle(list, 1));

		// Stops at once, so the second pass can only show offers kept from the first.
		server.stop(0);
		list = speedUpResult();
		assertEquals("天气通", rowTitle(list, 0));
	}

	@Test
	public void offerDownloadSavesFileAndStartsInstallerFailedOneLeavesNothing() throws Exception {
		ListView list = speedUpResult();
		File dir = new File(Environment.getExternalStorageDirectory(), "quyu/downAPP");

		list.getAdapter().getView(0, null, list).findViewById(R.id.advert_downButton).performClick();
		DownService service = Phone.service(DownService.class);
		// Waits until the service stops itself, which marks the end of the download.
		Phone.waitFor(() -> shadowOf(service).isStoppedBySelf());
		File apk = new File(dir, "天气通.apk");
		// The saved file is named after the offer title and must match the served APK exactly.
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/data/apps/weather.apk")),
				Files.readAllBytes(apk.toPath()));
		Intent install = Phone.nextIntent();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(apk), install.getData());
		assertEquals("下载完成", lastNotice("天气通"));

		list.getAdapter().getView(1, null, list).findViewById(R.id.advert_downButton).performClick();
		// Stopping the server right after the click makes this second download fail.
		server.stop(0);
		DownService failing = Phone.service(DownService.class);
		Phone.waitFor(() -> shadowOf(failing).isStoppedBySelf());
		assertEquals("下载失败", lastNotice("记账本"));
		assertFalse(new File(dir, "记账本.apk").exists());
		// A failed download must not open the installer.
		assertNull(Phone.nextIntent());
	}

	/**
	 * Scans every posted notification; the last one with the matching title wins, so the latest
	 * status is returned, or null if none matched.
	 */
	private static String lastNotice(String title) {
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> all = shadowOf(nm).getAllNotifications();
		String text = null;
		for (Notification n : all) {
			if (title.equals(n.extras.getCharSequence(Notification.EXTRA_TITLE).toString())) {
				text = n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
			}
		}
		return text;
	}
}
