/*
 * Tests the reference index end to end. The first start imports the index into PRDDatabase from
 * the assets, unpacks the pages to external storage and posts a notification. An import cut off
 * before commit runs again, and a query made meanwhile waits for it. Searches from the menu, the
 * search key and the action-bar SearchView land in PRDSearch inside the Index tab. Suggestions and
 * shortcut refresh go through PRDProvider, and the provider's MIME types and refusals are checked.
 */
package com.telladex.lite.pfsrd;

import static com.telladex.lite.pfsrd.User.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.SearchDialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	/**
	 * Base content URI. Tests append index, index/<id>, search_suggest_query and
	 * search_suggest_shortcut to it.
	 */
	private static final String PROVIDER = "content://" + PRDProvider.AUTHORITY + "/";

	/** Android delivers an intent for the singleTop MainTabbed that is already on top. */
	private static void deliver(MainTabbed main, Intent intent) {
		// Robolectric does not route a started activity back into MainTabbed. This calls
		// onNewIntent directly, then runs posted work.
		ShadowInstrumentation.getInstrumentation().callActivityOnNewIntent(main, intent);
		idle();
	}

	/** Types a query into Android's search dialog and submits it; Android then delivers its intent. */
	private static void search(MainTabbed main, String query) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The menu item and the search key must open the system SearchDialog.
		assertTrue(dialog instanceof SearchDialog && dialog.isShowing());
		((SearchView) dialog.findViewById(Resources.getSystem().getIdentifier("search_view", "id", "android"))).setQuery(query, true);
		deliver(main, shadowOf(main.getApplication()).getNextStartedActivity());
	}

	/**
	 * Joins the named columns with "|" for each row and sorts the rows, so provider order does not
	 * matter. For example, NAME Dice and SECTION_NUMBER 0 give "Dice|0". It begins with
	 * moveToFirst, so the cursor's prior position is irrelevant, and an empty cursor gives an
	 * empty list.
	 */
	private static List<String> rows(Cursor cursor, String... columns) {
		List<String> rows = new ArrayList<>();
		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
			StringBuilder row = new StringBuilder();
			for (String column : columns)
				row.append(row.length() == 0 ? "" : "|").append(cursor.getString(cursor.getColumnIndexOrThrow(column)));
			rows.add(row.toString());
		}
		rows.sort(null);
		return rows;
	}

	@Test
	public void import_fillsTheIndexTableFromTheAssets_unpacksThePages_andNotifies() throws Exception {
		MainTabbed main = start();

		NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		// After the import, id 1 is gone and id 2 carries the ready text.
		assertNull(shadowOf(notifications).getNotification(1));
		Notification done = shadowOf(notifications).getNotification(2);
		assertEquals("The reference index is ready.", done.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		PRDDatabase database = new PRDDatabase(main);
		List<String> section = new ArrayList<>();
		Cursor cursor = database.getSection(0);
		// A do/while that reads before moving, so getSection must return its cursor already on the
		// first row.
		do
			section.add(cursor.getString(cursor.getColumnIndexOrThrow("NAME")) + "|"
					+ cursor.getString(cursor.getColumnIndexOrThrow("SECTION_AND_FIRSTGROUP_NAME")) + "|"
					+ cursor.getString(cursor.getColumnIndexOrThrow("LINK")));
		while (cursor.moveToNext());
		// Rows come in insertion order. Top-level rows have SECTION_AND_FIRSTGROUP_NAME set to the
		// page name plus a trailing space; rows under a group have the page name, " - " and the
		// group, as in "Getting Started - Introduction".
		assertEquals(List.of("Getting Started|Getting Started |gettingStarted.html",
				"Introduction|Getting Started |gettingStarted.html#introduction",
				"Dice|Getting Started - Introduction|gettingStarted.html#dice",
				"Rolling Dice|Getting Started - Introduction|gettingStarted.html#rolling-dice",
				"Percentile Dice|Getting Started - Introduction|gettingStarted.html#percentile-dice",
				"Rounding|Getting Started - Introduction|gettingStarted.html#rounding",
				"Characters|Getting Started |gettingStarted.html#characters",
				"Ability Scores|Getting Started - Characters|gettingStarted.html#ability-scores",
				"Hit Points|Getting Started - Characters|gettingStarted.html#hit-points"), section);
		// Compared sorted. The page's own row has a link ending in a bare "#".
		assertEquals(List.of("Attack Rolls|Combat |combat.html#attack-rolls", "Combat|Combat |combat.html#",
				"Critical Hits|Combat |combat.html#critical-hits", "Movement|Combat |combat.html#movement"),
				rows(database.getSection(1), "NAME", "SECTION_AND_FIRSTGROUP_NAME", "LINK"));
		assertNull(database.getSection(2));
		assertEquals(3, database.getSection(3).getCount());
		assertEquals(List.of("Running the Game"), rows(database.getSection(4), "NAME"));

		File pages = new File(Environment.getExternalStorageDirectory(), "prd/pathfinderRPG/prd");
		// Pages are unpacked under this path on external storage, subfolders included.
		for (String page : new String[] {"gettingStarted.html", "combat.html", "glossary.html", "advanced/alchemist.html", "mastery/running.html"})
			assertTrue(page, new File(pages, page).isFile());
	}

	@Test
	public void import_cutOffBeforeItsTableCommitted_runsAgainAtTheNextStart_aQueryMeanwhileWaitsForIt() throws Exception {
		File file = RuntimeEnvironment.getApplication().getDatabasePath("prddatabase");
		file.getParentFile().mkdirs();
		// Leaves a database file with a version set but no index table, as a cut-off import would.
		SQLiteDatabase cutOff = SQLiteDatabase.openOrCreateDatabase(file, null);
		cutOff.setVersion(10);
		cutOff.close();

		Robolectric.setupContentProvider(PRDProvider.class, PRDProvider.AUTHORITY);
		// Queried through the provider before the app starts. The import must run and finish
		// first, and then "dice" matches all three dice headings.
		Cursor dice = RuntimeEnvironment.getApplication().getContentResolver().query(Uri.parse(PROVIDER + "index"), null, null, new String[] {"dice"}, null);
		assertEquals(List.of("Dice", "Percentile Dice", "Rolling Dice"), rows(dice, "NAME"));
		start(); // the app starts on the rebuilt index, once the import has ended
	}

	@Test
	public void search_fromMenuKeyOrSearchView_showsMatchesByWordPrefixCaseBlind_inTheIndexTab_tapOpensTheHeading() throws Exception {
		MainTabbed main = start();
		chooseMenu(main, R.id.menu_search);
		// Upper-case "ROLL" matches Rolling Dice and Attack Rolls: matching is case blind and by
		// word prefix.
		search(main, "ROLL");

		assertEquals("SEARCH", HomeGroup.group.getLastActivityName());
		PRDSearch results = (PRDSearch) inIndex("PRDSearch");
		assertEquals("2 results for \"ROLL\"", ((TextView) results.findViewById(R.id.searchCount)).getText().toString());
		ListView list = results.getListView();
		assertEquals(List.of("Attack Rolls|Combat ", "Rolling Dice|Getting Started - Introduction"),
				rows((Cursor) list.getAdapter().getItem(0), "NAME", "SECTION_AND_FIRSTGROUP_NAME"));
		// Which position holds Rolling Dice is found at run time because result order is not
		// asserted.
		int rolling = "Rolling Dice".equals(((Cursor) list.getAdapter().getItem(0)).getString(1)) ? 0 : 1;
		list.performItemClick(list.getAdapter().getView(rolling, null, list), rolling, list.getAdapter().getItemId(rolling));
		idle();
		assertEquals("webtab_0", main.getTabHost().getCurrentTabTag());
		assertEquals(page("gettingStarted.html#rolling-dice"), webView(main).getUrl());

		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SEARCH));
		// A search key down and up opens the search dialog again from a web tab.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_SEARCH));
		search(main, "nothing like it");
		// Results always appear in the Index tab, even when the search starts from a web tab.
		assertEquals(0, main.getTabHost().getCurrentTab());
		results = (PRDSearch) inIndex("PRDSearch");
		assertEquals("No results found for \"nothing like it\".", ((TextView) results.findViewById(R.id.searchCount)).getText().toString());
		// A search with no results still shows its window, with the no-results text.
		assertTrue(results.getWindow().getDecorView().isShown());

		((SearchView) openMenu(main).findItem(R.id.menu_search).getActionView()).setQuery("bomb", true);
		// Submitting from the action-bar SearchView also starts the search intent, which must be
		// delivered by hand.
		deliver(main, shadowOf(main.getApplication()).getNextStartedActivity());
		ListView bombs = ((PRDSearch) inIndex("PRDSearch")).getListView();
		bombs.performItemClick(bombs.getAdapter().getView(0, null, bombs), 0, bombs.getAdapter().getItemId(0));
		// This result opens a Lite Version dialog instead of a web tab.
		AlertDialog lite = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(lite.isShowing());
		assertEquals("Lite Version", shadowOf(lite).getTitle());
		main.getTabHost().setCurrentTab(0);
		pressBack(main);
		// Back from the results returns to SECTIONS.
		assertEquals("SECTIONS", HomeGroup.group.getLastActivityName());
	}

	@Test
	public void suggestions_answerTheTypedText_pickingOneOpensItsHeading_shortcutRefreshAnswersToo() throws Exception {
		MainTabbed main = start();
		SearchableInfo searchable = ((SearchManager) main.getSystemService(Context.SEARCH_SERVICE)).getSearchableInfo(main.getComponentName());
		// Asks for suggestions through SearchManager, which queries the provider with the typed
		// prefix.
		Cursor suggestions = ((SearchManager) main.getSystemService(Context.SEARCH_SERVICE)).getSuggestions(searchable, "Perc");
		assertEquals(List.of("Percentile Dice|Getting Started - Introduction"),
				rows(suggestions, SearchManager.SUGGEST_COLUMN_TEXT_1, SearchManager.SUGGEST_COLUMN_TEXT_2));

		suggestions.moveToFirst();
		String id = suggestions.getString(suggestions.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID));
		// Builds the intent Android sends for a picked suggestion: the searchable's suggest data,
		// "/", then the row's intent data id.
		Intent picked = new Intent(searchable.getSuggestIntentAction(), Uri.parse(searchable.getSuggestIntentData() + "/" + id))
				.setComponent(searchable.getSearchActivity());
		assertEquals(PROVIDER + "index/" + id, picked.getDataString());
		deliver(main, picked);
		assertEquals("webtab_0", main.getTabHost().getCurrentTabTag());
		assertEquals(page("gettingStarted.html#percentile-dice"), webView(main).getUrl());

		// The shortcut refresh path takes its text after the path. Rows carry NAME and
		// SECTION_NUMBER plus a shortcut id column.
		Cursor shortcuts = main.getContentResolver().query(Uri.parse(PROVIDER + SearchManager.SUGGEST_URI_PATH_SHORTCUT + "/dice"), null, null, null, null);
		assertEquals(List.of("Dice|0", "Percentile Dice|0", "Rolling Dice|0"), rows(shortcuts, "NAME", "SECTION_NUMBER"));
		assertTrue(shortcuts.getColumnIndex(SearchManager.SUGGEST_COLUMN_SHORTCUT_ID) >= 0);
	}

	@Test
	public void provider_typesEachUri_refusesUnknownUrisMissingArgumentsAndWrites() throws Exception {
		start();
		ContentResolver resolver = org.robolectric.RuntimeEnvironment.getApplication().getContentResolver();
		// index lists many rows, and index/<number> names a single one.
		assertEquals(PRDProvider.WORDS_MIME_TYPE, resolver.getType(Uri.parse(PROVIDER + "index")));
		assertEquals(PRDProvider.DEFINITION_MIME_TYPE, resolver.getType(Uri.parse(PROVIDER + "index/7")));
		assertEquals(SearchManager.SUGGEST_MIME_TYPE, resolver.getType(Uri.parse(PROVIDER + "search_suggest_query/dice")));
		assertEquals(SearchManager.SHORTCUT_MIME_TYPE, resolver.getType(Uri.parse(PROVIDER + "search_suggest_shortcut")));

		// A non-numeric id, an unknown path, and index or suggest queries without their query
		// argument all throw IllegalArgumentException.
		Runnable[] refused = {
				() -> resolver.getType(Uri.parse(PROVIDER + "index/seven")),
				() -> resolver.query(Uri.parse(PROVIDER + "pages"), null, null, null, null),
				() -> resolver.query(Uri.parse(PROVIDER + "index"), null, null, null, null),
				() -> resolver.query(Uri.parse(PROVIDER + "search_suggest_query"), null, null, null, null)};
		// fail() throws AssertionError, which the catch does not take, so any call that returns
		// normally fails the test.
		for (Runnable call : refused)
			try {
				call.run();
				fail();
			} catch (IllegalArgumentException expected) {
			}
		Runnable[] writes = {
				() -> resolver.insert(Uri.parse(PROVIDER + "index"), null),
				() -> resolver.update(Uri.parse(PROVIDER + "index"), null, null, null),
				() -> resolver.delete(Uri.parse(PROVIDER + "index"), null, null)};
		// The provider is read-only: insert, update and delete throw
		// UnsupportedOperationException.
		for (Runnable call : writes)
			try {
				call.run();
				fail();
			} catch (UnsupportedOperationException expected) {
			}
	}
}
