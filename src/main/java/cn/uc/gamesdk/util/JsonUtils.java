/*
 * Parses JSON text to an object, or maps each object of a JSON array onto a new instance whose
 * Params.Key fields take the matching values.
 */
package cn.uc.gamesdk.util;

import cn.uc.gamesdk.network.params.Params;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class JsonUtils {
	/** The text as a JSON object, or null when it is not one. */
	public static JSONObject parseObject(String content) {
		try {
			return new JSONObject(content);
		} catch (JSONException e) {
			return null;
		}
	}

	/** One T a JSON object: each field marked with Params.Key takes the value of its key. */
	public static <T> List<T> parseList(JSONArray array, Class<T> clazz) throws Exception {
		List<T> list = new ArrayList<T>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject json = array.getJSONObject(i);
			// T needs a no-argument constructor; an array element that is not an object has
			// already thrown JSONException at getJSONObject.
			T item = clazz.getDeclaredConstructor().newInstance();
			for (Field field : clazz.getDeclaredFields()) {
				Params.Key key = field.getAnnotation(Params.Key.class);
				if (key != null && json.has(key.value())) {
					field.setAccessible(true);
					// The raw JSON value is set as it is, so the field type must accept it; keys
					// absent from the object leave their fields at the default.
					field.set(item, json.get(key.value()));
				}
			}
			list.add(item);
		}
		return list;
	}
}
