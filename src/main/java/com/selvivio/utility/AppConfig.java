/*
 * Loads the channel config and serves its items by name. init prefers the saved copy under UcQkDir
 * on external storage, decrypted with the device key, and otherwise reads the file of the same
 * name from the assets. It stores the text in ChannelConfig, then pulls every item into a map with
 * a regex. Getters read that map and give "" for missing items. productCode and productKey are
 * copied out at load time and can then be overridden by their setters.
 */
package com.selvivio.utility;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.selvivio.config.GlobalConfig;
import com.selvivio.ex.ExUtils;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The channel config: items like &lt;item name="channel_type"&gt;3&lt;/item&gt;. It comes from the
 * encrypted copy under external storage's UcQkDir when the SDK has rewritten it, else from the
 * assets.
 */
public final class AppConfig {
	private static final String TAG = "BaseLib.AC";
	private static final String SDK_VERSION = "1.0";
	/**
	 * Matches single-line items whose value has no '<'. For <item name="channel_type">3</item>,
	 * group 1 is channel_type and group 2 is 3.
	 */
	private static final Pattern ITEM = Pattern.compile("<item name=\"([^\"]*)\">([^<]*)</item>");
	private static AppConfig instance = null;

	private HashMap<String, String> values = new HashMap<String, String>();
	private String productCode = "";
	private String productKey = "";
	private String sdkSubVersion = "";
	private String channelSdkVersion = "";

	public static AppConfig getInstance() {
		if (instance == null) {
			instance = new AppConfig();
		}
		return instance;
	}

	public void init(Context context) {
		try {
			File saved = new File(Environment.getExternalStorageDirectory() + File.separator + "UcQkDir",
					GlobalConfig.configFileName);
			String content;
			// An empty saved file counts as absent and falls back to the assets.
			if (saved.exists() && saved.length() > 0) {
				// The saved copy is one line; one item a line again, as applyChannelType reads it.
				content = CryptoUtils.aesDecrypt(FileStorage.readText(new FileInputStream(saved)),
						RoleInfoChecker.buildDeviceKey()).replace("</item>", "</item>\n");
			} else {
				content = FileStorage.readText(context.getAssets().open(GlobalConfig.configFileName));
			}
			// ChannelConfig gets the full text before parsing, so it is set even when the text
			// holds no items.
			ChannelConfig.xmlContent = content;
			// Cleared only after reading and decrypting succeeded; a failure before this point is
			// only logged, and the earlier values stay.
			values.clear();
			Matcher m = ITEM.matcher(content);
			while (m.find()) {
				// Values are trimmed and names are not; when a name repeats, its last value wins.
				values.put(m.group(1), m.group(2).trim());
			}
			// Snapshots taken at load; a later setProductKey changes what ParamSigner.sign appends
			// until the next init overwrites it.
			productCode = getConfigValue("product_code");
			productKey = getConfigValue("product_key");
			Log.d(TAG, "=>config loaded, channel type " + getChannelType());
		} catch (Exception e) {
			ExUtils.printThrowableInfo(e);
		}
	}

	public int getChannelType() {
		try {
			return Integer.parseInt(getConfigValue("channel_type"));
		} catch (NumberFormatException e) {
			// A missing or non-numeric channel_type reads as 0: "" and "3a" both give 0, while " 3
			// " was already trimmed at load and gives 3.
			return 0;
		}
	}

	/** The item's value, or "" when the config has no such item. */
	public String getConfigValue(String key) {
		String value = values.get(key);
		return value == null ? "" : value;
	}

	public String getProductCode() {
		return productCode;
	}

	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}

	public String getProductKey() {
		return productKey;
	}

	public void setProductKey(String productKey) {
		this.productKey = productKey;
	}

	public void setSdkSubVersion(String sdkSubVersion) {
		this.sdkSubVersion = sdkSubVersion;
	}

	public String getSdkVersion() {
		// Sub version "2" gives "1.0.2"; with none set the result is "1.0.".
		return SDK_VERSION + "." + sdkSubVersion;
	}

	public String getChannelSdkVersion() {
		return channelSdkVersion;
	}

	public void setChannelSdkVersion(String channelSdkVersion) {
		this.channelSdkVersion = channelSdkVersion;
	}

	/** The api_servers item, comma separated. */
	public List<String> getAPIServers() {
		String servers = getConfigValue("api_servers");
		if (TextUtils.isEmpty(servers)) {
			return new ArrayList<String>();
		}
		// Spaces around commas are dropped, so "a.com , b.com" gives [a.com, b.com]. This list is
		// fixed-size, while the empty case returns a new ArrayList.
		return Arrays.asList(servers.split("\\s*,\\s*"));
	}

	public String getServerIPConfigURL() {
		return getConfigValue("server_ip_config_url");
	}
}
