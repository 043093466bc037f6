/*
 * Tests the Headers screen that a page tap in the Index tab opens. It shows the page title with
 * level-one headings as groups and level-two headings as children. Tapping a child inserts its
 * deeper headings inline. The title, the group go buttons, child go buttons and taps open the page
 * at that heading in a web tab. Navigation checks cover Back, the title row's first view and Home,
 * all through HomeGroup. openPage(0, 0) is Getting Started, as the title assertion shows.
 */
package com.telladex.lite.pfsrd;

import static com.telladex.lite.pfsrd.User.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HeadersTest {

	/**
	 * Builds a fresh child row from the adapter, so the check does not depend on which rows are
	 * currently laid out.
	 */
	private static View childRow(ExpandableListView list, int group, int child) {
		return list.getExpandableListAdapter().getChildView(group, child, false, null, list);
	}

	@Test
	public void tappedPage_showsItsTitleAndHeadings_levelThreeAndFourHeldBack() throws Exception {
		start();
		openPage(0, 0);

		Headers headers = (Headers) inIndex("Header");
		assertEquals("HEADERS", HomeGroup.group.getLastActivityName());
		assertEquals("Getting Started", ((TextView) headers.findViewById(R.id.headerTitle)).getText().toString());
		ExpandableListView list = headers.getExpandableListView();
		assertEquals(List.of("Introduction", "Characters"), rows(list));
		// Introduction has children, so its indicator is shown.
		assertEquals(View.VISIBLE, list.getExpandableListAdapter().getGroupView(0, false, null, list).findViewById(R.id.explist_indicator).getVisibility());
		tapGroup(list, 0);
		// Children appear with a leading space. Deeper headings such as Rolling Dice stay hidden.
		assertEquals(List.of("Introduction", " Dice", " Rounding", "Characters"), rows(list));
		assertEquals(View.VISIBLE, childRow(list, 0, 0).findViewById(R.id.goHeaderSecond).getVisibility());
		// Dice has deeper headings, so its control is visible. Rounding has none, so its control
		// is GONE.
		assertEquals(View.GONE, childRow(list, 0, 1).findViewById(R.id.goHeaderSecond).getVisibility());
	}

	@Test
	public void levelTwoChild_expandsItsRunInOrder_collapseRemovesOnlyIt_goOpensItsOwnLink() throws Exception {
		MainTabbed main = start();
		openPage(0, 0);
		ExpandableListView list = headings();
		tapGroup(list, 0);

		tapChild(list, 0, 0);
		// The deeper run goes right after Dice, in page order and before Rounding. Its rows show
		// childPoint.
		assertEquals(List.of("Introduction", " Dice", " Rolling Dice", " Percentile Dice", " Rounding", "Characters"), rows(list));
		assertEquals(View.VISIBLE, childRow(list, 0, 1).findViewById(R.id.childPoint).getVisibility());
		tapChild(list, 0, 0);
		// A second tap removes only the rows inserted for Dice.
		assertEquals(List.of("Introduction", " Dice", " Rounding", "Characters"), rows(list));

		childRow(list, 0, 0).findViewById(R.id.goHeaderSecond).performClick();
		idle();
		assertEquals("webtab_0", main.getTabHost().getCurrentTabTag());
		// The child's go button opens the child's own fragment, not its group's.
		assertEquals(page("gettingStarted.html#dice"), webView(main).getUrl());
	}

	@Test
	public void pageWithOneGroup_opensItOut_headingsBeforeTheFirstLevelOneGoUnderThePageName() throws Exception {
		start();
		openPage(0, 1);

		ExpandableListView list = headings();
		// Combat's headings before its first level-one heading sit under a group named after the
		// page, and a page with one group opens it out.
		assertEquals(List.of("Combat", " Attack Rolls", " Movement"), rows(list));
	}

	@Test
	public void pageWithoutHeadings_opensThePage_loneEmptyGroup_opensItsLink_onStartAndOnTap() throws Exception {
		MainTabbed main = start();
		openPage(0, 2);
		assertEquals("webtab_0", main.getTabHost().getCurrentTabTag());
		// Glossary has no headings, so opening it goes straight to a web tab.
		assertEquals(page("glossary.html"), webView(main).getUrl());

		main.getTabHost().setCurrentTab(0);
		pressBack(main);
		openPage(4, 0);
		assertEquals("webtab_1", main.getTabHost().getCurrentTabTag());
		// This page has a single group with no children, so its link opens as soon as the page is
		// opened.
		assertEquals(page("mastery/running.html#running"), webView(main).getUrl());

		main.getTabHost().setCurrentTab(0);
		ExpandableListView list = headings();
		// The group has no children, so the adapter hides the indicator.
		assertEquals(View.INVISIBLE, list.getExpandableListAdapter().getGroupView(0, false, null, list).findViewById(R.id.explist_indicator).getVisibility());
		tapGroup(list, 0);
		// Tapping the empty group opens its link again, in another web tab.
		assertEquals("webtab_2", main.getTabHost().getCurrentTabTag());
		assertEquals(page("mastery/running.html#running"), webView(main).getUrl());
	}

	@Test
	public void title_groupGo_andChild_openThePageAndTheirHeadings() throws Exception {
		MainTabbed main = start();
		openPage(0, 0);
		Headers headers = (Headers) inIndex("Header");
		ExpandableListView list = headers.getExpandableListView();

		headers.findViewById(R.id.headerTitle).performClick();
		idle();
		assertEquals(page("gettingStarted.html"), webView(main).getUrl());
		main.getTabHost().setCurrentTab(0);
		list.getExpandableListAdapter().getGroupView(1, false, null, list).findViewById(R.id.goHeader).performClick();
		idle();
		assertEquals(page("gettingStarted.html#characters"), webView(main).getUrl());
		main.getTabHost().setCurrentTab(0);
		tapGroup(list, 0);
		tapChild(list, 0, 1);
		assertEquals(page("gettingStarted.html#rounding"), webView(main).getUrl());
		// The title, the group go button and the child each opened a tab of their own, giving the
		// Index tab plus three.
		assertEquals(4, main.getTabWidget().getTabCount());
	}

	@Test
	public void back_returnsToSections_homeReturnsFromAnywhere_backOnSectionsFinishesTheGroup() throws Exception {
		MainTabbed main = start();
		openPage(0, 0);
		pressBack(main);
		assertEquals("SECTIONS", HomeGroup.group.getLastActivityName());

		openPage(0, 1);
		Headers headers = (Headers) inIndex("Header");
		((ViewGroup) headers.findViewById(R.id.headerTitle).getParent()).getChildAt(0).performClick();
		// The view placed before headerTitle in its parent leads back to SECTIONS.
		assertEquals("SECTIONS", HomeGroup.group.getLastActivityName());

		openPage(0, 0);
		inIndex("Header").findViewById(R.id.headerTitle).performClick();
		idle();
		assertEquals("webtab_0", main.getTabHost().getCurrentTabTag());
		// Home switches to tab 0 and returns the group to SECTIONS from a web tab.
		shadowOf((Activity) main).clickMenuItem(android.R.id.home);
		assertEquals(0, main.getTabHost().getCurrentTab());
		assertEquals("SECTIONS", HomeGroup.group.getLastActivityName());

		pressBack(main);
		// Back while on SECTIONS finishes the group activity itself.
		assertTrue(HomeGroup.group.isFinishing());
	}
}
