/*
 * Unit tests of Tools helpers: the WebView state Bundle to JSON and back, splitting a link at its
 * hash, the first-start check, the readers of serialized lists, and zip extraction into a folder.
 * The two unzip tests also cover PRDDatabase's open helper.
 */
package com.telladex.lite.pfsrd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ToolsTest {

	@Test
	public void webViewState_roundTripsThroughJson_aMissingKeyDropsThoseAfterIt() throws Exception {
		Bundle state = new Bundle();
		state.putString("url", "file:///x/combat.html#movement");
		state.putInt("scrollX", 3);
		state.putInt("scrollY", 120);
		state.putFloat("scale", 1.5f);
		state.putFloat("textwrapScale", 1.25f);
		state.putBoolean("overview", true);

		// Going through a JSON string proves the output is valid JSON text. url is written to JSON
		// but never restored into the Bundle.
		JSONObject json = new JSONObject(Tools.WebViewStateToJSON(state).toString());
		assertEquals("file:///x/combat.html#movement", json.getString("url"));
		Bundle restored = Tools.JSONtoWebViewState(json);
		assertEquals(3, restored.getInt("scrollX"));
		assertEquals(120, restored.getInt("scrollY"));
		assertEquals(1.5f, restored.getFloat("scale"), 0f);
		assertEquals(1.25f, restored.getFloat("textwrapScale"), 0f);
		assertTrue(restored.getBoolean("overview"));
		assertFalse(restored.containsKey("url"));

		// Restoring stops at the first missing key. With scale removed, scrollX and scrollY
		// survive and every key after scale is dropped.
		json.remove("scale");
		restored = Tools.JSONtoWebViewState(json);
		assertEquals(120, restored.getInt("scrollY"));
		assertFalse(restored.containsKey("scale") || restored.containsKey("textwrapScale") || restored.containsKey("overview"));
	}

	@Test
	public void getUrlAndFragmentId_splitAtTheFirstHash() {
		// Cases: without a hash the whole text is the URL and the fragment is null. A leading hash
		// gives an empty URL and fragment x. Several hashes split at the first, and the fragment
		// stops at the next, giving b. A trailing hash gives a null fragment.
		assertEquals("page.html", Tools.getUrl("page.html"));
		assertNull(Tools.getFragmentId("page.html"));
		assertEquals("", Tools.getUrl("#x"));
		assertEquals("x", Tools.getFragmentId("#x"));
		assertEquals("a", Tools.getUrl("a#b#c"));
		assertEquals("b", Tools.getFragmentId("a#b#c"));
		assertEquals("page.html", Tools.getUrl("page.html#"));
		assertNull(Tools.getFragmentId("page.html#"));
	}

	@Test
	public void isFirstStart_trueOnAFreshInstallAndAfterAnOlderVersion_onlyOnce() {
		Activity activity = Robolectric.buildActivity(Activity.class).get();
		// The first call stores the current version, so a second call is false. An older stored
		// version makes it true exactly once more.
		assertTrue(Tools.isFirstStart(activity));
		assertFalse(Tools.isFirstStart(activity));
		activity.getSharedPreferences(Tools.GLOBAL_PREFERENCES_FILE_NAME, 0).edit()
				.putInt(Tools.VERSION_SETTING, Tools.PFRPG_VERSION - 1).commit();
		assertTrue(Tools.isFirstStart(activity));
		assertFalse(Tools.isFirstStart(activity));
	}

	@Test
	public void listReaders_readTheirLists_giveNullForABadStream() throws Exception {
		ArrayList<ArrayList<String[]>> all = new ArrayList<>();
		// One list of String[] rows inside an outer list, written with ObjectOutputStream. Index
		// [2] is each row's third field.
		all.add(new ArrayList<>(List.of(new String[][] {{"1", "dice", "Dice", "gettingStarted.html"}})));
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(all);
		}
		assertEquals("Dice", Tools.getAllListID(new ByteArrayInputStream(bytes.toByteArray())).get(0).get(0)[2]);

		byte[] bad = "not a list".getBytes(StandardCharsets.UTF_8);
		// These bytes are not a serialized object, and each reader gives null instead of throwing.
		assertNull(Tools.getListIndex(new ByteArrayInputStream(bad)));
		assertNull(Tools.getListID(new ByteArrayInputStream(bad)));
		assertNull(Tools.getAllListID(new ByteArrayInputStream(bad)));
	}

	@Test
	public void unzipFile_writesEntriesInsideItsFolder_skipsThoseThatLeaveIt() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			// A folder entry, a normal file, one escaping with "..", and one escaping after
			// entering a folder. Each file holds its own name, so any stray write can be
			// identified.
			for (String name : new String[] {"pages/", "pages/a.html", "../outside.html", "pages/../../data2/x.html"}) {
				zip.putNextEntry(new ZipEntry(name));
				if (!name.endsWith("/"))
					zip.write(name.getBytes(StandardCharsets.UTF_8));
				zip.closeEntry();
			}
		}
		File root = Files.createTempDirectory("unzip").toFile();
		File data = new File(root, "data");
		data.mkdir();

		// Extracts into root/data. Entries that resolve outside data must be skipped while the
		// rest are still written.
		Tools.unzipFile(new ByteArrayInputStream(bytes.toByteArray()), data.getPath());

		assertEquals("pages/a.html", new String(Files.readAllBytes(new File(data, "pages/a.html").toPath()), StandardCharsets.UTF_8));
		assertFalse(new File(root, "outside.html").exists());
		// data2 shares the prefix "data", which a plain string-prefix check on the path would let
		// through.
		assertFalse(new File(root, "data2").exists());
	}

	@Test
	public void unzipFile_reportsAFileItCannotWrite() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			zip.putNextEntry(new ZipEntry("a.html"));
			// The entry is left open. Closing the ZipOutputStream at the end of try finishes it.
			zip.write('a');
		}
		// A path inside a fresh temp folder that is never created, so the write must fail.
		String missing = Files.createTempDirectory("unzip").resolve("missing").toString();

		// Both unzip methods must report the failed write as IOException.
		assertThrows(IOException.class, () -> Tools.unzipFile(new ByteArrayInputStream(bytes.toByteArray()), missing));
		assertThrows(IOException.class, () -> new PRDDatabase.PRDDatabaseOpenHelper(RuntimeEnvironment.getApplication())
				.unzipFile(new ByteArrayInputStream(bytes.toByteArray()), missing));
	}
}
