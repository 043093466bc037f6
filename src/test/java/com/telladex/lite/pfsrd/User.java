/*
 * Drives the app under Robolectric the way a user would, then reads back what the screen shows.
 * start launches through Launcher and waits for the import notification, and startOnGettingStarted
 * builds on it to open a page in web tab 1. Index navigation reaches the Index tab's child
 * activities through HomeGroup.group's LocalActivityManager by id ("Sections", "Header") and taps
 * their expandable lists. Web helpers read the current tab's WebView and the RendererWebView
 * shadow behind it. Almost every action ends in idle(), so work the app posts to the main looper
 * has run before the caller asserts.
 */
package com.telladex.lite.pfsrd;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.android.internal.view.menu.MenuBuilder;
import com.telladex.lite.pfsrd.host.Launcher;
import com.telladex.lite.pfsrd.host.RendererWebView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.robolectric.shadow.api.Shadow;

/** What a user does with the app, started as the README starts it, and what the screen then shows. */
final class User {

	/** Starts the app and waits, as a user would, for the index import's completion notification. */
	static MainTabbed start() throws InterruptedException {
		MainTabbed main = Launcher.start().get();
		NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		// Polls for notification id 2 for at most 600 × 50 ms = 30 s. On timeout it returns
		// anyway, so the failure shows up in a later assertion instead.
		for (int i = 0; i < 600 && shadowOf(notifications).getNotification(2) == null; i++)
			Thread.sleep(50);
		return main;
	}

	/** Opens Getting Started from the index, then the whole page from its title: web tab 1. */
	static MainTabbed startOnGettingStarted() throws InterruptedException {
		MainTabbed main = start();
		openPage(0, 0);
		inIndex("Header").findViewById(R.id.headerTitle).performClick();
		// Lets the page load posted by the title tap run, so web tab 1 holds its page on return.
		idle();
		return main;
	}

	static RendererWebView renderer(MainTabbed main) {
		return Shadow.extract(webView(main));
	}

	static void idle() {
		// Runs every task now due on the main looper, including tasks those tasks post, so UI work
		// settles before the next step.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The child activity that the Index tab started under this id. */
	static Activity inIndex(String id) {
		return HomeGroup.group.getLocalActivityManager().getActivity(id);
	}

	/** The list of headings that the Index tab shows for the page last opened there. */
	static ExpandableListView headings() {
		return ((Headers) inIndex("Header")).getExpandableListView();
	}

	static void tap(ExpandableListView list, long packedPosition) {
		int flat = list.getFlatListPosition(packedPosition);
		// Scrolling to the row first makes the list lay it out; the idle that follows lets that
		// layout happen before a row view is fetched.
		list.setSelection(flat);
		idle();
		// getChildAt takes an index among the visible rows. For example, flat position 12 with row
		// 10 first on screen is child 2.
		list.performItemClick(list.getChildAt(flat - list.getFirstVisiblePosition()), flat, list.getItemIdAtPosition(flat));
		idle();
	}

	static void tapGroup(ExpandableListView list, int group) {
		tap(list, ExpandableListView.getPackedPositionForGroup(group));
	}

	static void tapChild(ExpandableListView list, int group, int child) {
		tap(list, ExpandableListView.getPackedPositionForChild(group, child));
	}

	/** Taps a book in the Index (opening it out) and then one of its pages. */
	static void openPage(int book, int page) {
		ExpandableListView list = ((Sections) inIndex("Sections")).getExpandableListView();
		// Taps the book only while it is collapsed, because a tap on an expanded group would close
		// it and hide the page row.
		if (!list.isGroupExpanded(book))
			tapGroup(list, book);
		tapChild(list, book, page);
	}

	/** The rows that the list shows: groups, and indented the children of the expanded ones. */
	static List<String> rows(ExpandableListView list) {
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		List<String> rows = new ArrayList<>();
		for (int g = 0; g < adapter.getGroupCount(); g++) {
			// Each adapter item is a map whose "NAME" entry is the row text. A collapsed group
			// adds one row; an expanded group with 3 pages adds 4.
			rows.add((String) ((Map<?, ?>) adapter.getGroup(g)).get("NAME"));
			for (int c = 0; list.isGroupExpanded(g) && c < adapter.getChildrenCount(g); c++)
				rows.add(" " + ((Map<?, ?>) adapter.getChild(g, c)).get("NAME"));
		}
		return rows;
	}

	static void pressBack(Activity activity) {
		// Both halves are needed: Android's Activity starts tracking Back on key down and calls
		// onBackPressed only on the matching key up.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle();
	}

	/** The options menu as Android builds and prepares it when the user opens it. */
	static Menu openMenu(MainTabbed main) {
		Menu menu = new MenuBuilder(main);
		// Create comes before prepare, as the window calls them, so items that prepare enables or
		// hides are in their final state.
		main.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		main.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
		return menu;
	}

	/** Chooses an item of the options menu, as Android delivers it: only an enabled item acts. */
	static void chooseMenu(MainTabbed main, int item) {
		main.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, item, 0);
		idle();
	}

	static WebView webView(MainTabbed main) {
		// Casts whatever the current tab shows, so the caller must have a web tab selected.
		return (WebView) main.getTabHost().getCurrentView();
	}

	static String tabTitle(MainTabbed main, int tab) {
		return ((TextView) main.getTabWidget().getChildTabViewAt(tab).findViewById(R.id.text)).getText().toString();
	}

	/** The URL of an unpacked page, as MainTabbed's baseUrl names it. */
	static String page(String link) {
		return "file://" + Environment.getExternalStorageDirectory() + "/prd/pathfinderRPG/prd/" + link;
	}

	/**
	 * Holds static helpers only and is never instantiated.
	 */
	private User() {
	}
}
