/*
 * Tests the speed-up screen, its whitelist, the home-screen shortcut and the memory warning. Each
 * test first sets the processes, services or memory figures of a Robolectric ActivityManager. The
 * Kills shadow replaces killBackgroundProcesses so that every killed package is recorded in call
 * order, and each test clears that record before acting. Installed packages come from
 * Phone.install, whose system flag marks the apps that must be left alone. The asserts check which
 * packages were killed, what the whitelist offered and which screen or notification followed.
 */
package com.norrevan;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Rect;
import android.widget.ListView;
import com.norrevan.service.MemoryWarn;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Speed-up, whitelist, shortcut speed-up, memory warning. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = JiasuTest.Kills.class)
public class JiasuTest {

	/** Remembers every killed package (the stock shadow keeps only the last). */
	@Implements(ActivityManager.class)
	public static class Kills extends ShadowActivityManager {
		/**
		 * Static, so it is shared by every shadow instance and survives between tests, which is
		 * why tests clear it first; the copy-on-write list can be read by the test while calls
		 * from another thread add to it.
		 */
		static final List<String> killed = new CopyOnWriteArrayList<>();

		@Implementation
		protected void killBackgroundProcesses(String pkg) {
			// Records the package and kills nothing, so the list shows each call in order.
			killed.add(pkg);
		}
	}

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Shadow of the app's ActivityManager, used to plant running processes, services and memory
	 * info.
	 */
	private final ShadowActivityManager am = shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE));

	@Test
	public void speedUpKillsRunningUserAppsExceptWhitelisted() {
		List<RunningAppProcessInfo> running = new ArrayList<>();
		// Five processes: com.norrevan is this app and is not installed, com.sys is installed as a
		// system app, and the other three as user apps.
		for (String pkg : asList("com.a", "com.b", "com.c", "com.sys", "com.norrevan")) {
			if (!pkg.equals("com.norrevan")) {
				Phone.install(pkg, pkg, pkg.equals("com.sys"), true, 10);
			}
			// Pids run 100 to 104, because each one uses the list's size before its own add.
			running.add(new RunningAppProcessInfo(pkg, running.size() + 100, new String[] { pkg }));
		}
		am.setProcesses(running);
		Kills.killed.clear();
		MainActivity main = Phone.start();
		main.main_menu_onclick(null);
		Phone.next(SetActivity.class).set_shoretcut_whitepkg(null);
		ListView white = Phone.next(JIasu_whitepkg.class).findViewById(R.id.Jiasu_white);
		// Three rows, com.a, com.b and com.c; neither the system package nor this app is offered.
		assertEquals(3, white.getCount());
		for (int i = 0; i < white.getCount(); i++) {
			if (((ApplicationInfo) white.getItemAtPosition(i)).packageName.equals("com.c")) {
				// Clicking the com.c row whitelists it, so it drops out of the speed-up list.
				white.performItemClick(null, i, i);
			}
		}

		main.main_jiasu(null);
		Jiasu jiasu = Phone.next(Jiasu.class);
		ListView list = jiasu.findViewById(R.id.Jiasu_listview);
		// The list fills from a background scan; two rows, com.a and com.b, remain once com.c is
		// whitelisted.
		Phone.waitFor(() -> list.getCount() == 2);
		jiasu.jiasu_button(null);
		// Kills follow list order and reach only the non-whitelisted user apps.
		assertEquals(asList("com.a", "com.b"), Kills.killed);
		Intent advert = Phone.nextIntent();
		assertEquals(AdvertActivity.class.getName(), advert.getComponent().getClassName());
		assertEquals("true", advert.getStringExtra("flag"));
	}

	@Test
	public void shortcutKillsUserServicePackagesThenFinishes() {
		// A system app without a launcher entry next to a user app with one; the shortcut may kill
		// only the latter.
		Phone.install("com.sys", "sys", true, false, 10);
		Phone.install("com.a", "a", false, true, 10);
		List<RunningServiceInfo> services = new ArrayList<>();
		for (String pkg : asList("com.sys", "com.norrevan", "com.a")) {
			RunningServiceInfo info = new RunningServiceInfo();
			info.service = new ComponentName(pkg, pkg + ".S");
			services.add(info);
		}
		am.setServices(services);
		Kills.killed.clear();
		Phone.start().main_menu_onclick(null);
		Phone.next(SetActivity.class).pop_shorcut(null);
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// The last broadcast is the add-shortcut request; its extra holds the intent the home
		// screen would launch.
		Intent shortcut = sent.get(sent.size() - 1).getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);

		// Without source bounds the shortcut activity finishes at once; the killed list ends with
		// a single entry, so this launch killed nothing.
		assertTrue(Robolectric.buildActivity(JiasuShortcut.class, new Intent(shortcut)).setup().get().isFinishing());
		shortcut.setSourceBounds(new Rect(100, 300, 240, 460));
		JiasuShortcut activity = Robolectric.buildActivity(JiasuShortcut.class, shortcut).setup().get();
		Phone.waitFor(() -> Kills.killed.contains("com.a"));
		// Only com.a is killed, because com.sys is a system app and com.norrevan is this app.
		assertEquals(asList("com.a"), Kills.killed);
		assertFalse(activity.isFinishing());
		// Advancing the main looper by 3.5 s runs the delayed step that shows the done toast and
		// closes the activity.
		ShadowLooper.idleMainLooper(3500, TimeUnit.MILLISECONDS);
		assertEquals("加速完成", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void memoryWarningOnlyAboveThresholdAndOpensJiasu() {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		ActivityManager.MemoryInfo mem = new ActivityManager.MemoryInfo();
		// 700 of 1000 in use, 70 %, which must not raise a warning.
		mem.totalMem = 1000;
		mem.availMem = 300;
		am.setMemoryInfo(mem);
		Phone.start();
		Phone.service(MemoryWarn.class);
		assertEquals(0, shadowOf(nm).size());

		// Now 900 of 1000 in use, 90 %, which must raise one.
		mem.availMem = 100;
		am.setMemoryInfo(mem);
		// The first call consumed its start request, so this call needs the service to have been
		// asked to start again.
		Phone.service(MemoryWarn.class);
		Notification warn = shadowOf(nm).getAllNotifications().get(0);
		Intent open = shadowOf(warn.contentIntent).getSavedIntent();
		// Tapping the warning opens the speed-up screen.
		assertEquals(Jiasu.class.getName(), open.getComponent().getClassName());
	}
}
