/*
 * Checks the options menu: which items show on the Index tab and on a web tab, the help and
 * license dialogs that render HTML in a WebView, and the intents for other apps and feedback.
 * Analytics are checked by installing RecordingTracker in the static Tools.tracker, then following
 * a launch, a page visit and destroy. When the stored preference is off, nothing must reach the
 * tracker.
 */
package com.telladex.lite.pfsrd;

import static com.telladex.lite.pfsrd.User.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.Menu;
import android.webkit.WebView;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.telladex.lite.pfsrd.host.Launcher;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	/** Records what the app hands to the analytics library. */
	private static class RecordingTracker extends GoogleAnalyticsTracker {
		/**
		 * Each override appends one entry in call order and sends nothing. start records the
		 * account id, and trackPageView records the page string unchanged.
		 */
		final List<String> calls = new ArrayList<>();

		@Override
		public void start(String accountId, int dispatchPeriod, Context context) {
			calls.add("start " + accountId);
		}

		@Override
		public void trackPageView(String pageUrl) {
			calls.add(pageUrl);
		}

		@Override
		public boolean dispatch() {
			calls.add("dispatch");
			return true;
		}

		@Override
		public void stop() {
			calls.add("stop");
		}
	}

	@After
	public void forgetTracker() {
		// Tools.tracker is static, so it is cleared after each test to keep a recording tracker
		// out of other tests.
		Tools.tracker = null;
	}

	private static String dialogText() {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// Joins the dialog title and the HTML loaded into its WebView with ": ", so a single
		// startsWith checks both.
		return shadowOf(dialog).getTitle() + ": " + shadowOf((WebView) shadowOf(dialog).getView()).getLastLoadData().data;
	}

	@Test
	public void menu_itemsFollowTheTab_helpAndLicenseDialogs_otherAppsAndFeedback() throws Exception {
		MainTabbed main = start();
		Menu menu = openMenu(main);
		assertTrue(menu.findItem(R.id.menu_search).isVisible());
		// Web search stays hidden on the Index tab, and the bookmark item means View Bookmarks
		// there.
		assertFalse(menu.findItem(R.id.menu_search_web).isVisible());
		assertEquals("View Bookmarks", menu.findItem(R.id.menu_bookmark).getTitle());

		chooseMenu(main, R.id.menu_help);
		assertTrue(dialogText().startsWith("HELP: <h3>Help</h3>"));
		chooseMenu(main, R.id.menu_ogl);
		assertTrue(dialogText().startsWith("Open Game License: <h3>Open Game License</h3>"));
		chooseMenu(main, R.id.menu_otherapps);
		Intent store = shadowOf(main.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		// Only the store search prefix is checked.
		assertTrue(store.getDataString().startsWith("market://search?q=pub:"));
		chooseMenu(main, R.id.menu_mail);
		Intent chooser = shadowOf(main.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The send intent sits inside a chooser, so the feedback intent is read from EXTRA_INTENT.
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] {"feedback@mail.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("[PFRPG RD] Feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));

		// Glossary has no headings, so this lands on a web tab, where web search shows and the
		// item becomes Add to Bookmarks.
		openPage(0, 2);
		menu = openMenu(main);
		assertTrue(menu.findItem(R.id.menu_search).isVisible());
		assertTrue(menu.findItem(R.id.menu_search_web).isVisible());
		assertEquals("Add to Bookmarks", menu.findItem(R.id.menu_bookmark).getTitle());
	}

	@Test
	public void tracking_followsThePreference_dispatchesAndStopsWhenMainIsDestroyed() {
		RecordingTracker tracker = new RecordingTracker();
		Tools.tracker = tracker;
		ActivityController<MainTabbed> launched = Launcher.start();
		openPage(0, 2);
		launched.pause().stop().destroy();
		// Expected order: start, the page view from MainTabbed's onCreate, one entry for each
		// screen visited suffixed with the page name, then dispatch and stop when MainTabbed is
		// destroyed.
		assertEquals(List.of("start UA-00000000-0", "/PFSRDLite/MainTabbed_onCreate", "SECTIONS_Glossary",
				"HEADERS_Glossary", "dispatch", "stop"), tracker.calls);

		tracker.calls.clear();
		RuntimeEnvironment.getApplication().getSharedPreferences(Tools.PREFS_NAME, Context.MODE_PRIVATE).edit()
				.putBoolean("isTrackingStarted", false).commit();
		launched = Launcher.start();
		openPage(0, 2);
		launched.pause().stop().destroy();
		assertEquals(List.of(), tracker.calls);
	}
}
