/*
 * Feeds literal server replies through the same Gson instance JsonParser holds, into the generic
 * BaseResult envelope. Each test names the payload type with an anonymous TypeToken, so the data
 * field becomes the model class instead of a generic map. The checks cover nested lists and
 * objects, snake_case field names, numbers sent as strings, and an error reply with no data.
 */
package com.ralneza.jojo.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralneza.jojo.device.model.wifidevice.JojoOSUpdateInfo;
import com.ralneza.jojo.family.model.BaseResult;
import com.ralneza.jojo.family.model.FamilyInfoResult;
import com.ralneza.jojo.family.model.user_info;

import org.junit.Test;

/** Server replies parsed as the controllers parse them: the Expose-only gson of JsonParser into the models. */
public class JsonParserTest {

	/**
	 * Only this instance carries the parser's settings. A plain new Gson() could fill fields that
	 * the parser leaves out.
	 */
	private final Gson gson = new JsonParser().gson;

	@Test
	public void familyInfoReplyFillsTheEnvelopeAndItsMembers() {
		String reply = "{\"status\":200,\"info\":\"ok\",\"data\":{\"id\":\"12\",\"name\":\"Home\",\"userId\":\"5\","
				+ "\"hasJoinFamily\":1,\"members\":[{\"userId\":\"5\",\"userType\":\"ralneza\",\"familyRole\":\"mother\"},"
				+ "{\"userId\":\"9\",\"userType\":\"jojotoy\",\"familyRole\":\"toy\"}],"
				+ "\"manager_info\":{\"creator_id\":\"5\",\"creator_role\":\"mother\"}}}";
		// The anonymous TypeToken subclass keeps the full generic type at run time, so data is
		// built as FamilyInfoResult.
		BaseResult<FamilyInfoResult> result = gson.fromJson(reply, new TypeToken<BaseResult<FamilyInfoResult>>() {
		}.getType());

		assertEquals(200, result.getStatus());
		assertEquals("ok", result.getInfo());
		FamilyInfoResult family = result.getData();
		assertEquals("Home", family.getName());
		assertEquals(1, family.getHasJoinFamily());
		assertEquals(2, family.getMembers().size());
		// The members list keeps the reply's order, so index 1 is the second entry, the toy.
		assertEquals("jojotoy", family.getMembers().get(1).getUserType());
		assertEquals("5", family.getManager_info().getCreator_id());
	}

	@Test
	public void toyUpdateReplyParsesItsNestedInfoAndAFailureHasNoData() {
		String reply = "{\"status\":200,\"data\":{\"info\":{\"update_tip\":\"new songs\",\"update_time\":\"1700000000000\","
				+ "\"version\":\"2.1.0\",\"mode\":1}}}";
		BaseResult<JojoOSUpdateInfo> result = gson.fromJson(reply, new TypeToken<BaseResult<JojoOSUpdateInfo>>() {
		}.getType());
		assertEquals("2.1.0", result.getData().getInfo().getVersion());
		assertEquals(1, result.getData().getInfo().getMode());
		// update_time arrives as a JSON string and stays a String in the model. Long.valueOf turns
		// it into milliseconds.
		assertEquals(1700000000000L, (long) Long.valueOf(result.getData().getInfo().getUpdate_time()));

		// An error reply has no data key, so getData() gives null instead of an empty object.
		BaseResult<user_info> failed = gson.fromJson("{\"status\":-1004,\"info\":\"token expired\"}",
				new TypeToken<BaseResult<user_info>>() {
				}.getType());
		assertEquals(-1004, failed.getStatus());
		assertNull(failed.getData());
	}
}
