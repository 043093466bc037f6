/*
 * The start: plays Android's part in starting the app under Robolectric, as a launcher tap does.
 * PRDProvider is created from the manifest at the app's start, then MainTabbed is launched; the
 * screen's tabs, the Index tab's books with their pages and a dialog that shows are printed.
 * Run it with: mvn -q test -Dtest=Launcher
 */
package com.telladex.lite.pfsrd.host;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ExpandableListAdapter;
import android.widget.TabWidget;
import android.widget.TextView;

import com.telladex.lite.pfsrd.HomeGroup;
import com.telladex.lite.pfsrd.MainTabbed;
import com.telladex.lite.pfsrd.PRDProvider;
import com.telladex.lite.pfsrd.R;
import com.telladex.lite.pfsrd.Sections;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class Launcher {

	public static ActivityController<MainTabbed> start() {
		Robolectric.setupContentProvider(PRDProvider.class, PRDProvider.AUTHORITY);
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(RuntimeEnvironment.getApplication(), MainTabbed.class.getName());
		return Robolectric.buildActivity(MainTabbed.class, launch).setup();
	}

	/** What the screen shows: the tabs, the Index tab's books with their pages, a dialog that shows. */
	public static String screen(MainTabbed main) {
		TabWidget tabs = main.getTabWidget();
		StringBuilder screen = new StringBuilder("Tabs:");
		for (int i = 0; i < tabs.getTabCount(); i++)
			screen.append(" [").append(((TextView) tabs.getChildTabViewAt(i).findViewById(R.id.text)).getText()).append("]");
		ExpandableListAdapter books = ((Sections) HomeGroup.group.getCurrentActivity()).getExpandableListAdapter();
		for (int g = 0; g < books.getGroupCount(); g++) {
			screen.append("\n").append(((Map<?, ?>) books.getGroup(g)).get("NAME"));
			// Lists every book's pages whether the book is expanded or not, unlike the list on
			// screen, which shows children only under expanded groups.
			for (int c = 0; c < books.getChildrenCount(g); c++)
				screen.append("\n    ").append(((Map<?, ?>) books.getChild(g, c)).get("NAME"));
		}
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing())
			screen.append("\nDialog: ").append(Shadows.shadowOf(dialog).getTitle());
		return screen.toString();
	}

	@Test
	public void start_printsTheScreen() {
		System.out.println(screen(start().get()));
	}
}
