/*
 * Robolectric tests that drive MainTabbed through the User helpers to check bookmarks. On a web
 * tab, the bookmark bar saves the page under a typed name as files in two private directories. On
 * the Index tab the same menu item opens a Bookmarks list. That list refreshes, reopens a page at
 * its saved scroll, deletes a bookmark, and returns to the previous view on Back. The helpers read
 * adapter rows as maps keyed by "NAME".
 */
package com.telladex.lite.pfsrd;

import static com.telladex.lite.pfsrd.User.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BookmarksTest {

	/**
	 * A bookmark counts as saved only when a file with its name exists in both "bookmarks" and
	 * "bookmarks_state".
	 */
	private static boolean saved(Context context, String name) {
		return new File(context.getDir("bookmarks", Context.MODE_PRIVATE), name).isFile()
				&& new File(context.getDir("bookmarks_state", Context.MODE_PRIVATE), name).isFile();
	}

	/**
	 * Sorted so assertions do not depend on list order. For example, Glossary and Getting Started
	 * come back as Getting Started, Glossary.
	 */
	private static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			rows.add((String) ((Map<?, ?>) list.getAdapter().getItem(i)).get("NAME"));
		rows.sort(null);
		return rows;
	}

	/**
	 * Gives the adapter position of the first row whose NAME equals name, or -1 if there is none.
	 * Clicks need this real position because rows() reorders.
	 */
	private static int row(ListView list, String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (name.equals(((Map<?, ?>) list.getAdapter().getItem(i)).get("NAME")))
				return i;
		return -1;
	}

	@Test
	public void bookmarkBar_filledWithTitleAndFragment_savesByButtonEnterOrGo_clearDoesNotSave() throws Exception {
		MainTabbed main = startOnGettingStarted();
		View bar = main.findViewById(R.id.bookmarkLayout);
		EditText field = main.findViewById(R.id.edittextBookmark);
		chooseMenu(main, R.id.menu_bookmark);
		assertEquals(View.VISIBLE, bar.getVisibility());
		// On a web tab the bar opens prefilled with the page title.
		assertEquals("Getting Started", field.getText().toString());

		renderer(main).followLink(page("combat.html#movement"));
		idle();
		chooseMenu(main, R.id.menu_bookmark);
		// After following a link with a fragment, the suggested name is the title, " - ", then the
		// fragment, here "Combat - movement".
		assertEquals("Combat - movement", field.getText().toString());
		main.findViewById(R.id.btnBookmark).performClick();
		assertTrue(saved(main, "Combat - movement"));
		assertEquals("Bookmark added.", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, bar.getVisibility());

		chooseMenu(main, R.id.menu_bookmark);
		field.setText("by enter");
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		chooseMenu(main, R.id.menu_bookmark);
		field.setText("by go");
		field.onEditorAction(EditorInfo.IME_ACTION_GO);
		assertTrue(saved(main, "by enter") && saved(main, "by go"));
		// Each way of saving shows one toast: the button, Enter and IME Go, three in all.
		assertEquals(3, ShadowToast.shownToastCount());

		chooseMenu(main, R.id.menu_bookmark);
		field.setText("cleared");
		main.findViewById(R.id.btnBookMarkClear).performClick();
		assertEquals(View.GONE, bar.getVisibility());
		// Clear only hides the bar and writes nothing.
		assertFalse(new File(main.getDir("bookmarks", Context.MODE_PRIVATE), "cleared").exists());
	}

	@Test
	public void bookmarksList_shownFromIndexMenu_refreshes_opensAtSavedPlace_deletesRowAndFiles_backToTheViewBefore() throws Exception {
		MainTabbed main = startOnGettingStarted();
		// The page is scrolled to 120 before saving and back to 0 afterwards. A later 120 then has
		// to come from the saved state.
		webView(main).scrollTo(0, 120);
		chooseMenu(main, R.id.menu_bookmark);
		main.findViewById(R.id.btnBookmark).performClick();
		webView(main).scrollTo(0, 0);

		main.getTabHost().setCurrentTab(0);
		// On the Index tab the same item reads View Bookmarks, and it is disabled while the list
		// is showing.
		assertEquals("View Bookmarks", openMenu(main).findItem(R.id.menu_bookmark).getTitle());
		chooseMenu(main, R.id.menu_bookmark);
		assertEquals("BOOKMARKS", HomeGroup.group.getLastActivityName());
		assertFalse(openMenu(main).findItem(R.id.menu_bookmark).isEnabled());
		ListView list = ((Bookmarks) inIndex("Bookmarks")).getListView();
		assertEquals(List.of("Getting Started"), rows(list));

		main.getTabHost().setCurrentTab(1);
		renderer(main).followLink(page("glossary.html"));
		idle();
		chooseMenu(main, R.id.menu_bookmark);
		main.findViewById(R.id.btnBookmark).performClick();
		main.getTabHost().setCurrentTab(0);
		// Returning to tab 0 shows the new bookmark without reopening the list.
		assertEquals(List.of("Getting Started", "Glossary"), rows(list));

		int gettingStarted = row(list, "Getting Started");
		// The tap opens a new web tab at the page, restores scroll 120 after idle, and names the
		// tab from the bookmark.
		list.performItemClick(list.getAdapter().getView(gettingStarted, null, list), gettingStarted, gettingStarted);
		assertEquals("webtab_1", main.getTabHost().getCurrentTabTag());
		assertEquals(page("gettingStarted.html"), webView(main).getUrl());
		idle();
		assertEquals(120, webView(main).getScrollY());
		assertEquals("Getting Started", tabTitle(main, 2));

		main.getTabHost().setCurrentTab(0);
		list.getAdapter().getView(row(list, "Glossary"), null, list).findViewById(R.id.deleteBookmark).performClick();
		assertEquals(List.of("Getting Started"), rows(list));
		assertFalse(new File(main.getDir("bookmarks", Context.MODE_PRIVATE), "Glossary").exists());
		assertFalse(new File(main.getDir("bookmarks_state", Context.MODE_PRIVATE), "Glossary").exists());
		assertTrue(saved(main, "Getting Started"));

		// Only the state file is removed. Tapping the bookmark then opens no tab, so the count
		// stays at the Index tab plus two web tabs.
		new File(main.getDir("bookmarks_state", Context.MODE_PRIVATE), "Getting Started").delete();
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		assertEquals(3, main.getTabWidget().getTabCount());

		pressBack(main);
		// Back leaves the list for HEADERS, the view that was shown before it.
		assertEquals("HEADERS", HomeGroup.group.getLastActivityName());
	}
}
