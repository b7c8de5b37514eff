/*
 * Wraps one Gson instance that writes null fields and only handles fields marked @Expose.
 */
package com.ralneza.jojo.base;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class JsonParser {
	public Gson gson = null;
	
	public JsonParser(){
		gson = new GsonBuilder()
		.serializeNulls()
		.excludeFieldsWithoutExposeAnnotation()
	    .create();
	}
}
