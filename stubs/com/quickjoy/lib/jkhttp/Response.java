// Replacement for the jkhttp HTTP client library (not served): an answer, its body kept as text.
package com.quickjoy.lib.jkhttp;

import org.json.JSONArray;
import org.json.JSONException;

public class Response {
	private final int code;
	private final String body;

	Response(int code, String body) {
		this.code = code;
		this.body = body;
	}

	public boolean isSuccessful() {
		return code >= 200 && code < 300;
	}

	public String asString() {
		return body;
	}

	public JSONArray asJsonArray() throws JSONException {
		return new JSONArray(body);
	}
}
