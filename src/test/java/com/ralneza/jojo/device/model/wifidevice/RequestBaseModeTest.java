/*
 * Checks that a request built by RequestBaseMode travels as one query value and decodes back to
 * its parts. Two requests are built: one from a RequestDescription holding command 600 and a plain
 * map, one holding command 206 and a JojoOSStoryItem whose title and URL are full of query
 * characters. Each result of getDataString must contain no '&', '#', '?' or space. After URL
 * decoding it must parse as JSON with "cmd" holding the command and "data" holding the payload's
 * fields unchanged.
 */
package com.ralneza.jojo.device.model.wifidevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.google.gson.JsonObject;
import com.ralneza.jojo.base.JsonParser;

import org.junit.Test;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/** A JojoOS request as WiFiJojoController_ builds it and as the toy reads it from jojoaction's ?data=. */
public class RequestBaseModeTest {

	@Test
	public void requestTravelsAsOneQueryValueAndDecodesToCmdAndData() throws Exception {
		// The story's title and file URL deliberately carry '&', '#', '%', '?', '=' and a space,
		// so any escaping gap would show up as a raw character or a changed value.
		JojoOSStoryItem story = new JojoOSStoryItem();
		story.setId(42L);
		story.setTitle("Tom & Jerry #1 100%");
		story.setFileUrl("http://audio.example/a b.mp3?x=1&y=2");
		// A plain map as payload checks that map entries become the fields of "data" directly.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("AlarmNum", 2);
		map.put("Day", "0111110");

		// Both requests go through the same Gson instance from the app's JsonParser, so the field
		// names seen below are those it produces.
		String alarm = new RequestBaseMode(new RequestDescription(600, map)).getDataString(new JsonParser().gson);
		String add = new RequestBaseMode(new RequestDescription(206, story)).getDataString(new JsonParser().gson);

		for (String value : new String[] { alarm, add }) {
			// The regex matches any string holding one of '&', '#', '?' or space anywhere, so a
			// single unescaped character fails the test; the value itself is the failure message.
			assertFalse(value, value.matches(".*[&#? ].*"));
		}
		// Decoding with URLDecoder and UTF-8 mirrors the reading side: the JSON only has to be
		// valid after one round of decoding.
		JsonObject alarmJson = com.google.gson.JsonParser.parseString(URLDecoder.decode(alarm, "UTF-8")).getAsJsonObject();
		assertEquals(600, alarmJson.get("cmd").getAsInt());
		assertEquals(2, alarmJson.getAsJsonObject("data").get("AlarmNum").getAsInt());
		assertEquals("0111110", alarmJson.getAsJsonObject("data").get("Day").getAsString());
		// Only the "data" object of the story request is kept, since its cmd is not checked here.
		JsonObject storyJson = com.google.gson.JsonParser.parseString(URLDecoder.decode(add, "UTF-8")).getAsJsonObject()
				.getAsJsonObject("data");
		assertEquals(42L, storyJson.get("id").getAsLong());
		// The title must come back exactly, which shows that '&', '#' and '%' survived encoding
		// and decoding.
		assertEquals("Tom & Jerry #1 100%", storyJson.get("title").getAsString());
		assertEquals("http://audio.example/a b.mp3?x=1&y=2", storyJson.get("fileUrl").getAsString());
	}
}
