/*
 * Parses a response body once and answers questions about it. The constructor throws JSONException
 * when the body isn't a JSON object or has no status, so a caller holds either a usable result or
 * an exception.
 */
package com.selvivio.net;

import com.quickjoy.lib.jkhttp.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The server's answer: {"status":true,"data":...} or {"status":false,"error":{"id":..,"message":..}}.
 * Any other body is not a result and throws.
 */
public class ApiResult<T> {
	private final JSONObject json;

	public ApiResult(Response response) throws JSONException {
		json = new JSONObject(response.asString());
		if (!json.has("status")) {
			throw new JSONException("not a result: " + json);
		}
	}

	public boolean isOk() {
		return json.optBoolean("status");
	}

	@SuppressWarnings("unchecked")
	public T getData() {
		// Unchecked cast: data can be any JSON value, so a wrong T fails only where the caller
		// assigns the result.
		return (T) json.opt("data");
	}

	public int getErrorCode() {
		JSONObject error = json.optJSONObject("error");
		// With no error object this gives 0, so a success reports code 0.
		return error == null ? 0 : error.optInt("id");
	}

	public String getErrorMessage() {
		JSONObject error = json.optJSONObject("error");
		return error == null ? "" : error.optString("message");
	}
}
