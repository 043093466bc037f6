/*
 * Launch tests. MainTabbed starts on the Index tab, listing each section with its pages and
 * showing the Welcome dialog. That dialog appears on a fresh install and after a version change,
 * but not on later starts, and its neutral button opens the store page.
 */
package com.telladex.lite.pfsrd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.webkit.WebView;

import com.telladex.lite.pfsrd.host.Launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launch_showsIndexTabWithBooksAndTheirPages() {
		// Launcher.start gives an ActivityController, and get() returns the started MainTabbed.
		MainTabbed main = Launcher.start().get();

		assertEquals("tabview_sections", main.getTabHost().getCurrentTabTag());
		// Launcher.screen lists the tabs, then rows with pages indented four spaces, then the
		// title of any showing dialog.
		assertEquals(String.join("\n", "Tabs: [Index]", "Core Rulebook", "    Getting Started", "    Combat",
				"    Glossary", "Advanced", "    Alchemist", "Ultimate Magic", "Ultimate Combat", "Game Mastery Guide",
				"    Running the Game", "Bestiary", "Bestiary 2", "Bestiary 3", "Indices", "Dialog: Welcome"),
				Launcher.screen(main));
	}

	@Test
	public void firstStartDialog_showsOnInstallAndAfterAVersionChange_notOnLaterStarts_rateOpensTheStore() {
		MainTabbed main = Launcher.start().get();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Welcome", shadowOf(dialog).getTitle());
		assertTrue(shadowOf((WebView) shadowOf(dialog).getView()).getLastLoadData().data.contains("What is new"));
		assertEquals("OK", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		// The neutral button is the rate action.
		dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		User.idle();
		Intent rate = shadowOf(main.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals("market://details?id=com.telladex.lite.pfsrd", rate.getDataString());

		// After reset, any dialog from the next start would be the latest. null means none was
		// shown.
		ShadowDialog.reset();
		Launcher.start();
		assertNull(ShadowDialog.getLatestDialog());

		// Storing a version one below PFRPG_VERSION makes the next start look like an upgrade.
		main.getSharedPreferences(Tools.GLOBAL_PREFERENCES_FILE_NAME, 0).edit().putInt(Tools.VERSION_SETTING, Tools.PFRPG_VERSION - 1).commit();
		Launcher.start();
		assertEquals("Welcome", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle());
	}
}
