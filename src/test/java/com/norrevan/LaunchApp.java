/*
 * Prints a trace of the app's start: the Application class Robolectric created, each service it
 * asked for, the launcher activity it resolves, and the tree of visible views that activity shows.
 * Services are created and started in the order they were requested. The activity is then built
 * and given real time for background work before the main looper runs. Nothing is asserted, so the
 * test fails only on an exception.
 */
package com.norrevan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

/** The start: Robolectric creates App_lication, the phone runs the services it asked for, the launcher opens the LAUNCHER activity. */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

	@Test
	public void launch() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		System.out.println("application=" + app.getClass().getName());
		// the phone's storage: 16 GB, 6 GB of it free
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 4000000, 1500000, 1500000);
		Intent started;
		// Each call takes the next queued start request, so services requested while others start
		// are picked up by the same loop, which ends when the queue is empty.
		while ((started = shadowOf(app).getNextStartedService()) != null) {
			@SuppressWarnings("unchecked")
			Class<? extends Service> cls = (Class<? extends Service>) Class.forName(started.getComponent().getClassName());
			Robolectric.buildService(cls, started).create().startCommand(0, 1);
			System.out.println("service started: " + cls.getName());
		}
		// Limited to this app's package, so a launcher entry of another installed package cannot
		// be chosen.
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		ResolveInfo ri = app.getPackageManager().resolveActivity(main, 0);
		System.out.println("launcher=" + ri.activityInfo.name);
		@SuppressWarnings("unchecked")
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(ri.activityInfo.name);
		Activity a = Robolectric.buildActivity(cls, main).setup().get();
		// Real time for worker threads to post their results, which the next line then runs on the
		// main looper.
		Thread.sleep(1500);
		ShadowLooper.idleMainLooper();
		System.out.println("title=" + a.getTitle());
		dump(a.getWindow().getDecorView(), "");
	}

	private static void dump(View v, String indent) {
		String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
		// Because && binds tighter than ||, a view prints when it is visible and either has text
		// or has an id whose top byte is 0x7f (0x7f0a0012 >>> 24 is 0x7f). A TextView with empty
		// text still yields ' ""', so every visible TextView prints.
		if (v.getVisibility() == View.VISIBLE && (!text.isEmpty() || v.getId() != View.NO_ID && v.getId() >>> 24 == 0x7f)) {
			System.out.println(indent + v.getClass().getSimpleName() + text);
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				dump(g.getChildAt(i), indent + "  ");
			}
		}
	}
}
