/*
 * Turns a JSON response whose data array mixes different item kinds into a BaseResult holding one
 * list. Each element's _className string picks the class Gson maps it to. The status number is
 * copied across unchanged.
 */
package com.ralneza.jojo.resource.model;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.ralneza.jojo.family.model.BaseResult;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class TypeResultDeserializer implements
		JsonDeserializer<BaseResult<List>> {
	@Override
	@SuppressWarnings("unchecked")
	public BaseResult<List> deserialize(JsonElement json, Type typeOfT,
			JsonDeserializationContext context) throws JsonParseException {

		JsonObject obj = json.getAsJsonObject();
		JsonArray asJsonArray = obj.get("data").getAsJsonArray();
		int status = obj.get("status").getAsInt();
		
		BaseResult<List> result = new BaseResult<List>();
		result.setStatus(status);
		List model = new ArrayList();
		// A plain Gson instance maps the items, so it does not require @Expose and does not use
		// any settings of the Gson that called this deserializer.
		Gson gson = new Gson();
		for (JsonElement jsonElement : asJsonArray) {
			JsonObject jsonOb = jsonElement.getAsJsonObject();
			System.out.println(jsonOb);
			
			String _className = jsonOb.get("_className").getAsString();
			
			// An unknown _className leaves item null, and the null is still added. For example,
			// three elements of which one has an unknown name give a list of size three with one
			// null.
			Object item = null;
			if (_className.equals("webLinkBanner")) {
				item = gson.fromJson(jsonOb, WebLinkBanner.class);
			}else if(_className.equals("story")){
				item = gson.fromJson(jsonOb, Story.class);
			}else if (_className.equals("coll")) {
				item = gson.fromJson(jsonOb, Coll.class);
			}
			
			model.add(item);
		}
		
		result.setData(model);
		return result;
	}
}
