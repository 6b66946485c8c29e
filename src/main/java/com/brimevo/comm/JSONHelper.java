/*
 * Converts between JSON text and objects, with org.json for JSONObject and one shared Gson for
 * classes; failures are logged and give null, or "" from ToJSONString, instead of an exception.
 */
package com.brimevo.comm;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONHelper {

	private static Gson gson = new Gson();

	public static JSONObject ToJSONObject(String jsonstr) {
		JSONObject jo = null;
		try {
			jo = new JSONObject(jsonstr);
		} catch (JSONException e) {
			LogUnit.i("Json.ToJSONObject error", e.getMessage(), e);
		}
		return jo;
	}

	public static <T> T ToObject(String jsonstr, Class<T> clazz) {
		T o = null;

		try {
			o = gson.fromJson(jsonstr, clazz);
		} catch (Exception e) {
			LogUnit.i("Json.ToObject error", e.getMessage(), e);
		}
		return o;
	}

	public static String ToJSONString(Object o) {
		String jstr = "";

		try {
			jstr = gson.toJson(o);
		} catch (Exception e) {
			LogUnit.printStackTrace(e);
		}

		return jstr;
	}	
}
