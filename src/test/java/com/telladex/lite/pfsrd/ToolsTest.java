package com.telladex.lite.pfsrd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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

		JSONObject json = new JSONObject(Tools.WebViewStateToJSON(state).toString());
		assertEquals("file:///x/combat.html#movement", json.getString("url"));
		Bundle restored = Tools.JSONtoWebViewState(json);
		assertEquals(3, restored.getInt("scrollX"));
		assertEquals(120, restored.getInt("scrollY"));
		assertEquals(1.5f, restored.getFloat("scale"), 0f);
		assertEquals(1.25f, restored.getFloat("textwrapScale"), 0f);
		assertTrue(restored.getBoolean("overview"));
		assertFalse(restored.containsKey("url"));

		json.remove("scale");
		restored = Tools.JSONtoWebViewState(json);
		assertEquals(120, restored.getInt("scrollY"));
		assertFalse(restored.containsKey("scale") || restored.containsKey("textwrapScale") || restored.containsKey("overview"));
	}
}
