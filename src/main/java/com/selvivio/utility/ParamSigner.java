/*
 * Prepares a server call's payload. buildJsonData turns the call's parameters into one JSON string
 * with the package name, ANDROID_ID and channel type added. sign derives the request signature
 * from the posted fields plus AppConfig's product key. Both read AppConfig, so its init must have
 * run first.
 */
package com.selvivio.utility;

import android.content.Context;
import android.provider.Settings;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Builds the json_data of a server call and signs the posted parameters.
 */
public final class ParamSigner {

	/** The call's parameters with the package, the device and the channel type added. */
	public static String buildJsonData(Context context, HashMap<String, Object> params) throws Exception {
		JSONObject json = new JSONObject();
		for (Map.Entry<String, Object> entry : params.entrySet()) {
			json.put(entry.getKey(), entry.getValue());
		}
		// Added after the caller's entries, so these three keys replace any parameter of the same
		// name.
		json.put("package_name", context.getPackageName());
		String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// device_id is "" when ANDROID_ID is unavailable.
		json.put("device_id", deviceId == null ? "" : deviceId);
		json.put("channel_type", AppConfig.getInstance().getChannelType());
		return json.toString();
	}

	/** md5 of name=value pairs sorted by name, joined with '&amp;', followed by the product key. */
	public static String sign(HashMap<String, String> params) {
		StringBuilder sb = new StringBuilder();
		// TreeMap sorts keys in String order, so {b=2, a=1} becomes "a=1&b=2", and with product
		// key K, md5Hex gets "a=1&b=2K". Values are not URL-encoded, and a null value appears as
		// "null".
		for (Map.Entry<String, String> entry : new TreeMap<String, String>(params).entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(entry.getKey()).append('=').append(entry.getValue());
		}
		return CryptoUtils.md5Hex(sb.append(AppConfig.getInstance().getProductKey()).toString());
	}
}
