package com.pribeto.ProApp.utils;

/**
 * Cleans JSON text whose nested objects and arrays arrive as quoted strings, so that they can be
 * read as objects and arrays again.
 */
public class JsonReplaceUtils {
	public static String commonReplaceMethod(String json) {
		// Escaped quotes are restored first, so the quotes around nested braces and brackets can
		// then be dropped.
		return json.replace("\\\"", "\"").replace("\"{", "{").replace("}\"", "}")
				.replace("\"[", "[").replace("]\"", "]");
	}
}
