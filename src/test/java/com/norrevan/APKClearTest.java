/*
 * Robolectric test of the pre-installed app clean-up screen opened from the main screen. It
 * installs four packages, opens APKClear, waits until the expandable list has one group per
 * apkClear_parent entry, and checks that only the two packages that are both named by the screen
 * and have a launcher activity appear, each under its own group. It then toggles a child to check
 * the uninstall button's label, uninstalls it, and expects a backup in quyu/dustbin, a delete
 * intent for the package and the uninstall_flag preference set.
 */
package com.norrevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.widget.Button;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Pre-installed app clean-up, from the main screen. */
@RunWith(RobolectricTestRunner.class)
public class APKClearTest {

	/**
	 * Collects a group's children in adapter order, cast to String.
	 */
	private static List<String> children(ExpandableListAdapter a, int group) {
		List<String> list = new ArrayList<>();
		for (int c = 0; c < a.getChildrenCount(group); c++) {
			list.add((String) a.getChild(group, c));
		}
		return list;
	}

	private static void choose(ExpandableListView view, int group, int child) {
		// The group must be expanded first, or the child has no flat list position to click.
		view.expandGroup(group);
		int flat = view.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
		view.performItemClick(null, flat, 0);
	}

	@Test
	public void listsNamedLauncherAppsAndUninstallsChosen() {
		Phone.install("com.UCMobile", "UC", false, true, 1200); // browser group
		Phone.install("com.baidu.input", "Input", true, true, 800); // input-method group
		Phone.install("com.qiyi.video", "Video", false, false, 800); // named, but no launcher activity
		Phone.install("com.other.app", "Other", false, true, 800); // launcher app not named
		MainActivity main = Phone.start();
		main.main_apkclear(null);
		APKClear clear = Phone.next(APKClear.class);
		ExpandableListView view = clear.findViewById(R.id.apkclear_expandlistview);
		Button button = clear.findViewById(R.id.apkclear_button);
		String[] groups = clear.getResources().getStringArray(R.array.apkClear_parent);
		// The list fills asynchronously, so the test waits for the full group count.
		Phone.waitFor(() -> view.getExpandableListAdapter().getGroupCount() == groups.length);
		ExpandableListAdapter a = view.getExpandableListAdapter();
		int listed = 0;
		for (int g = 0; g < groups.length; g++) {
			assertEquals(groups[g], a.getGroup(g));
			listed += a.getChildrenCount(g);
		}
		// Only two of four: com.qiyi.video lacks a launcher activity and com.other.app is not
		// named by the screen.
		assertEquals(2, listed);
		assertEquals(List.of("com.UCMobile"), children(a, 0));
		assertEquals(List.of("com.baidu.input"), children(a, 1));

		// The first click selects, the second deselects, and the third selects again before
		// uninstalling.
		choose(view, 0, 0);
		assertEquals("卸载(已选1个)", button.getText().toString());
		choose(view, 0, 0);
		assertEquals("卸载", button.getText().toString());
		choose(view, 0, 0);
		clear.apkclear_uninstall(button);
		// The 1200 passed to install for com.UCMobile is the length the backup file must have.
		assertEquals(1200, new File(Environment.getExternalStorageDirectory(), "quyu/dustbin/com.UCMobile.apk").length());
		Intent delete = Phone.nextIntent();
		assertEquals(Intent.ACTION_DELETE, delete.getAction());
		assertEquals("package:com.UCMobile", delete.getDataString());
		assertTrue(clear.getSharedPreferences("info", Context.MODE_PRIVATE).getBoolean("uninstall_flag", false));
	}
}
