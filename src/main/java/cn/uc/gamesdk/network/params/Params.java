/*
 * Serializes a data object to JSON by reflection, storing each field that carries the runtime Key
 * annotation under that annotation's name.
 */
package cn.uc.gamesdk.network.params;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A data class whose fields marked with Key travel as JSON under the key's name.
 */
public abstract class Params {
	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.FIELD)
	public @interface Key {
		String value();
	}

	public JSONObject toJsonObject() {
		JSONObject json = new JSONObject();
		// Only fields declared by the runtime class itself are seen, not those of its
		// superclasses.
		for (Field field : getClass().getDeclaredFields()) {
			Key key = field.getAnnotation(Key.class);
			if (key != null) {
				try {
					field.setAccessible(true);
					// Under org.json, putting a null value removes the key, so null fields are
					// left out of the result.
					json.put(key.value(), field.get(this));
				} catch (IllegalAccessException | JSONException e) {
					throw new IllegalStateException(e);
				}
			}
		}
		return json;
	}
}
