/*
 * Tests the app's web tabs end to end under Robolectric, driving the app through the User helpers
 * and RendererWebView. The tests cover: opening an Index heading in a new tab, the lite dialog
 * shown for full-version pages, the private checkForLite rule, selecting and closing tabs, links
 * with fragments and Back, and the per-tab find-in-page bar. Each test starts a fresh app. Some
 * assertions sit deliberately before idle() to catch the state while a load is still in progress,
 * and others sit after it to see the finished state.
 */
package com.telladex.lite.pfsrd;

import static com.telladex.lite.pfsrd.User.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListView;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WebTabsTest {

	/**
	 * Requires the most recent dialog to be the showing "Lite Version" one and hands it back so a
	 * test can press its buttons.
	 */
	private static AlertDialog liteDialog() {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Lite Version", shadowOf(dialog).getTitle());
		return dialog;
	}

	@Test
	public void headingOpens_inNewTabWithProgressAndClose_thenFragmentAndPageTitleAfterLoad() throws Exception {
		MainTabbed main = start();
		openPage(0, 0);
		ExpandableListView list = headings();
		tapGroup(list, 0);
		// With group 0 expanded, flat positions run group row 0, child 0 at 1, child 1 at 2. This
		// click passes no row view and id 0, so it relies on the app's listener using only the
		// position.
		int rounding = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 1));
		list.performItemClick(null, rounding, 0);

		View indicator = main.getTabWidget().getChildTabViewAt(1);
		assertEquals("webtab_0", main.getTabHost().getCurrentTabTag());
		assertEquals("Rounding", tabTitle(main, 1));
		assertEquals(View.VISIBLE, indicator.findViewById(R.id.webProgress).getVisibility());
		assertEquals(View.VISIBLE, indicator.findViewById(R.id.closeIndicator).getVisibility());
		// Before idle the new tab holds the page without its fragment and is titled with the
		// heading name while progress shows. After idle the jump to #rounding has happened, the
		// title comes from the page, and progress hides.
		assertEquals(page("gettingStarted.html"), webView(main).getUrl());
		idle();
		assertEquals(page("gettingStarted.html#rounding"), webView(main).getUrl());
		assertEquals("Getting Started", tabTitle(main, 1));
		assertEquals(View.GONE, indicator.findViewById(R.id.webProgress).getVisibility());
	}

	@Test
	public void fullVersionPage_fromIndexOrLink_showsLiteDialog_okClosesTab_buyClosesAndOpensStore() throws Exception {
		MainTabbed main = start();
		openPage(1, 0);
		tapChild(headings(), 0, 0);
		// Two tabs mean the web tab was opened before the dialog appeared, so the negative button
		// has a tab to close.
		assertEquals(2, main.getTabWidget().getTabCount());
		liteDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals(1, main.getTabWidget().getTabCount());
		// Cancelling must not open the store.
		assertNull(shadowOf(main.getApplication()).getNextStartedActivity());

		main.getTabHost().setCurrentTab(0);
		// Goes back from the headings list on the Index tab, then reopens Getting Started in web
		// tab 1 by its title, as startOnGettingStarted does.
		pressBack(main);
		openPage(0, 0);
		inIndex("Header").findViewById(R.id.headerTitle).performClick();
		idle();
		// A link into advanced/, one of the refused folders below, goes through the app's
		// WebViewClient, which triggers the dialog.
		renderer(main).followLink(page("advanced/alchemist.html"));
		liteDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(1, main.getTabWidget().getTabCount());
		Intent store = shadowOf(main.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertTrue(store.getDataString().startsWith("market://search"));
	}

	@Test
	public void checkForLite_refusesEachFullVersionFolder_relativeOrUnderTheBasePath() throws Exception {
		MainTabbed main = start();
		// checkForLite is private, so it is reached by reflection. true lets a page open in lite
		// and false refuses it.
		Method checkForLite = MainTabbed.class.getDeclaredMethod("checkForLite", String.class);
		checkForLite.setAccessible(true);
		for (String folder : new String[] {"additionalMonsters/", "advanced/", "magicItems/", "monsters/",
				"ultimateCombat/", "ultimateMagic/", "bestiary3/"}) {
			// Each folder is checked both as a relative link with a fragment and as a full file
			// URL under the base path.
			assertFalse(folder, (Boolean) checkForLite.invoke(main, folder + "page.html#x"));
			assertFalse(folder, (Boolean) checkForLite.invoke(main, page(folder + "page.html")));
		}
		assertTrue((Boolean) checkForLite.invoke(main, "mastery/running.html#running"));
		assertTrue((Boolean) checkForLite.invoke(main, page("gettingStarted.html")));
		// A refused folder name only counts as the folder at the start of the path, so
		// glossary/monsters.html stays allowed.
		assertTrue((Boolean) checkForLite.invoke(main, page("glossary/monsters.html")));
	}

	@Test
	public void tabs_longPressedLinkOpensNewTab_titleSelects_closeButtonOrLongPressCloses() throws Exception {
		MainTabbed main = startOnGettingStarted();
		for (String link : new String[] {"combat.html#attack-rolls", "glossary.html"}) {
			// Selects Getting Started before each long press, so both new tabs come from its
			// renderer rather than from the tab just opened.
			main.getTabWidget().getChildTabViewAt(1).findViewById(R.id.text).performClick();
			renderer(main).longPress(WebView.HitTestResult.ANCHOR_TYPE, page(link));
			idle();
		}
		// A link outside the unpacked pages is not taken by the long-press handler.
		assertFalse(renderer(main).longPress(WebView.HitTestResult.ANCHOR_TYPE, "http://example.com/"));
		// Tab tags count up from webtab_0 in opening order: Getting Started is webtab_0, Combat
		// webtab_1 and Glossary webtab_2.
		assertEquals("webtab_2", main.getTabHost().getCurrentTabTag());
		assertEquals(page("glossary.html"), webView(main).getUrl());
		assertEquals(java.util.List.of("Index", "Getting Started", "Combat", "Glossary"), titles(main));

		// Tab index 2 is Combat, tagged webtab_1.
		main.getTabWidget().getChildTabViewAt(2).findViewById(R.id.text).performClick();
		assertEquals("webtab_1", main.getTabHost().getCurrentTabTag());
		assertEquals(page("combat.html#attack-rolls"), webView(main).getUrl());

		main.getTabWidget().getChildTabViewAt(2).findViewById(R.id.closeIndicator).performClick();
		assertEquals(java.util.List.of("Index", "Getting Started", "Glossary"), titles(main));
		// Long-pressing the Getting Started title closes it, which moves Glossary to index 1.
		main.getTabWidget().getChildTabViewAt(1).findViewById(R.id.text).performLongClick();
		assertEquals(java.util.List.of("Index", "Glossary"), titles(main));
		main.getTabWidget().getChildTabViewAt(1).findViewById(R.id.text).performClick();
		assertEquals(page("glossary.html"), webView(main).getUrl());
	}

	private static java.util.List<String> titles(MainTabbed main) {
		java.util.List<String> titles = new java.util.ArrayList<>();
		for (int i = 0; i < main.getTabWidget().getTabCount(); i++)
			titles.add(tabTitle(main, i));
		return titles;
	}

	@Test
	public void linkWithFragment_loadsThePageThenJumps_backGoesBackInThePagesHistory() throws Exception {
		MainTabbed main = startOnGettingStarted();
		// The link takes the page load and the fragment jump together. Tab 1 ends on
		// combat.html#movement, titled from the page.
		renderer(main).followLink(page("combat.html#movement"));
		idle();
		assertEquals(page("combat.html#movement"), webView(main).getUrl());
		assertEquals("Combat", tabTitle(main, 1));

		// The fragment jump replaced the current history entry rather than adding one, so a single
		// Back reaches Getting Started.
		pressBack(main);
		assertEquals(page("gettingStarted.html"), webView(main).getUrl());
		assertEquals("Getting Started", tabTitle(main, 1));
	}

	@Test
	public void findInPage_countsMatchesByButtonEnterOrSearchAction_clearHides_eachTabKeepsItsBar() throws Exception {
		MainTabbed main = startOnGettingStarted();
		chooseMenu(main, R.id.menu_search_web);
		View bar = main.findViewById(R.id.searchLayout);
		EditText field = main.findViewById(R.id.edittextSearch);
		assertEquals(View.VISIBLE, bar.getVisibility());

		field.setText("");
		// An empty query searches nothing and shows no toast; the count at the end confirms this.
		main.findViewById(R.id.btnSearchGo).performClick();
		assertEquals(0, ShadowToast.shownToastCount());
		field.setText("DICE");
		main.findViewById(R.id.btnSearchGo).performClick();
		// Matching ignores case: "DICE" finds 8 occurrences in the page text.
		assertEquals("Found 8 results !", ShadowToast.getTextOfLatestToast());
		field.setText("hit points");
		// The Enter key on the field and the keyboard's search action start the same search as the
		// button.
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		assertEquals("Found 4 results !", ShadowToast.getTextOfLatestToast());
		field.setText("round");
		field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals("Found 3 results !", ShadowToast.getTextOfLatestToast());
		assertEquals(3, ShadowToast.shownToastCount());

		// A page long-pressed into a new tab gets no find bar, while tab 1 keeps the bar it had.
		renderer(main).longPress(WebView.HitTestResult.ANCHOR_TYPE, page("glossary.html"));
		assertEquals(View.GONE, bar.getVisibility());
		main.getTabHost().setCurrentTab(1);
		assertEquals(View.VISIBLE, bar.getVisibility());
		main.getTabHost().setCurrentTab(0);
		assertEquals(View.GONE, bar.getVisibility());
		main.getTabHost().setCurrentTab(1);
		main.findViewById(R.id.btnSearchClear).performClick();
		assertEquals(View.GONE, bar.getVisibility());
		main.getTabHost().setCurrentTab(2);
		// After Clear, the bar stays hidden when tab 1 is left and selected again.
		main.getTabHost().setCurrentTab(1);
		assertEquals(View.GONE, bar.getVisibility());
	}
}
