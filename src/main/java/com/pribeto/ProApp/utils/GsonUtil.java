/*
 * Parses JSON text into a new instance of cls using a freshly created default Gson.
 */
package com.pribeto.ProApp.utils;

import com.google.gson.Gson;

public class GsonUtil {
	public static <T> T jsonToBean(String json, Class<T> cls) {
		return new Gson().fromJson(json, cls);
	}
}
