package com.telladex.lite.pfsrd;

import static org.junit.Assert.assertEquals;

import android.widget.ExpandableListAdapter;

import com.telladex.lite.pfsrd.host.Launcher;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launch_showsIndexTabWithBooksAndTheirPages() {
		MainTabbed main = Launcher.start();

		assertEquals(1, main.getTabWidget().getTabCount());
		assertEquals("tabview_sections", main.getTabHost().getCurrentTabTag());
		ExpandableListAdapter books = ((Sections) HomeGroup.group.getCurrentActivity()).getExpandableListAdapter();
		List<String> shown = new ArrayList<>();
		for (int g = 0; g < books.getGroupCount(); g++) {
			shown.add(((Map<?, ?>) books.getGroup(g)).get("NAME") + ":");
			for (int c = 0; c < books.getChildrenCount(g); c++)
				shown.add(" " + ((Map<?, ?>) books.getChild(g, c)).get("NAME"));
		}
		assertEquals(List.of("Core Rulebook:", " Getting Started", " Combat", " Glossary", "Advanced:", " Alchemist",
				"Ultimate Magic:", "Ultimate Combat:", "Game Mastery Guide:", " Running the Game", "Bestiary:",
				"Bestiary 2:", "Bestiary 3:", "Indices:"), shown);
	}
}
