/*
 * Sends signed form posts to a set of API servers for init, login checks, role updates, orders,
 * crash reports and a few other calls, trying each server in turn until one gives a usable reply.
 * Each public call fills a parameter map and has ParamSigner turn it into json_data. It then signs
 * a map of product_code (and usually json_data), posts sign, product_code and json_data through
 * postWithFailover, and wraps the response in an ApiResult. The server list and the index of the
 * last server that answered are shared instance state. The list is filled lazily on the first
 * post, and the index carries over, so later posts start where the last success was.
 */
package com.selvivio.net;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.game.apkverify.Check;
import com.selvivio.entity.GameRoleInfo;
import com.selvivio.entity.OrderInfo;
import com.selvivio.ex.ExUtils;
import com.selvivio.utility.AppConfig;
import com.selvivio.utility.ByteCodec;
import com.selvivio.utility.DeviceInfo;
import com.selvivio.utility.ParamSigner;
import com.quickjoy.lib.jkhttp.HttpClient;
import com.quickjoy.lib.jkhttp.Parameter;
import com.quickjoy.lib.jkhttp.Request;
import com.quickjoy.lib.jkhttp.Response;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds one HttpClient plus the failover state. serverIndex is kept as is when refreshServers
 * rebuilds serverHosts.
 */
public final class ApiClient {
	protected HttpClient httpClient = null;
	/**
	 * Position in serverHosts of the server that last gave a parseable reply; postWithFailover
	 * starts its rotation here.
	 */
	private int serverIndex = 0;
	/**
	 * Ordered base URLs; the request path is appended to an entry as is to form the full URL.
	 */
	private List<String> serverHosts = new ArrayList<String>();

	public ApiClient() {
		// Both timeouts are 5000 ms, so one unreachable server can cost up to both limits before
		// the next server is tried.
		this.httpClient = new HttpClient.Builder()
				.connectTimeout(5 * 1000).readTimeout(5 * 1000).build();
	}

	// Tries each server once, starting with the last one that answered.
	private Response postWithFailover(String path, RequestParam[] requestParams)
			throws Exception {
		Response response = null;
		Exception lastError = null;
		boolean isSuccess = false;
		// The list is loaded here only when empty; later calls reuse it until refreshServers is
		// called again.
		if (this.serverHosts.size() == 0) {
			refreshServers();
		}
		// Visits every index once, wrapping around. Example: with three servers and serverIndex 1,
		// i runs 1, 2, 3 (server 0), and stops at 4 because 4 % 3 == 1. The i == serverIndex test
		// lets the first pass start even though its modulo equals serverIndex.
		for (int i = serverIndex; (i == serverIndex)
				|| (i % this.serverHosts.size() != serverIndex); ++i) {
			String url = this.serverHosts.get(i % this.serverHosts.size()) + path;
			try {
				Request.Builder builder = new Request.Builder();
				Parameter.Builder parameterBuilder = new Parameter.Builder();
				// Every attempt rebuilds the request from the same params, in array order.
				for (RequestParam param : requestParams) {
					parameterBuilder.addParameter(param.name, param.value);
				}
				Parameter parameter = parameterBuilder.build();
				Request request = builder.url(url)
						.parameter(parameter).post().build();
				response = httpClient.newCall(request)
						.excute();
				// A successful status alone is not enough: the body must also build an ApiResult.
				// The public methods construct an ApiResult again from the returned response.
				if (response.isSuccessful()) {
					try {
						new ApiResult(response);
						isSuccess = true;
					} catch (Exception ignored) {
						// an unparsable answer is not kept as the error; move on to the next server
					}
				}
			} catch (Exception e) {
				// Only exceptions from building or executing the request are kept. If every server
				// answered but none parsed, lastError stays null, and the thrown Exception wraps
				// null.
				lastError = e;
			}
			if (isSuccess) {
				// Remembers the answering server, so the next call on this instance starts with
				// it.
				serverIndex = i % this.serverHosts.size();
				break;
			}
		}
		if (!isSuccess) {
			throw new Exception(lastError);
		}
		// The returned response is always the one that passed the parse check, since the loop
		// breaks right after it.
		return response;
	}

	/**
	 * Reports device identity, locale and device flags; bluetooth_mac and push_token are always
	 * sent as empty strings.
	 */
	public final ApiResult<JSONObject> init(Context context) throws Exception {
		DeviceInfo deviceInfo = DeviceInfo.getInstance(context);
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("os_language", deviceInfo.getOsLanguage());
		params.put("country_code", deviceInfo.getCountryCode());
		params.put("ismobiledevice", deviceInfo.isMobileDevice());
		params.put("imei", deviceInfo.getImei());
		params.put("imsi", deviceInfo.getImsi());
		params.put("wifimac", deviceInfo.getWifiMac());
		params.put("bluetooth_mac", "");
		params.put("push_token", "");
		params.put("is_jailbroken", deviceInfo.isJailbroken());
		String jsonData = ParamSigner.buildJsonData(context, params);
		String productCode = AppConfig.getInstance().getProductCode();
		HashMap<String, String> tmpParams = new HashMap<String, String>();
		tmpParams.put("product_code", productCode);
		tmpParams.put("json_data", jsonData);
		// The signature covers product_code and json_data together; the sign value is then posted
		// next to both.
		String sign = ParamSigner.sign(tmpParams);
		Response response = postWithFailover(
				"/v1/api/init",
				new RequestParam[] {
						new RequestParam("sign", sign),
						new RequestParam("product_code", productCode),
						new RequestParam("json_data", jsonData) });
		return new ApiResult<JSONObject>(response);
	}

	public final ApiResult<JSONObject> getRoleData(Context context, String uid,
			String gameRoleId) throws Exception {
		String productCode = AppConfig.getInstance().getProductCode();
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("uid", uid);
		params.put("game_role_id", gameRoleId);
		String jsonData = ParamSigner.buildJsonData(context, params);
		HashMap<String, String> tmpParams = new HashMap<String, String>();
		tmpParams.put("product_code", productCode);
		// Only product_code goes into the signed map here; json_data is posted but is not part of
		// it.
		String sign = ParamSigner.sign(tmpParams);
		Response response = postWithFailover(
				"/v2/users/getRoleData",
				new RequestParam[] {
						new RequestParam("sign", sign),
						new RequestParam("product_code", productCode),
						new RequestParam("json_data", jsonData) });
		return new ApiResult<JSONObject>(response);
	}

	public final ApiResult<JSONObject> checkLogin(Context context, String uid,
			String userName, String token) throws Exception {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("uid", uid);
		params.put("user_name", userName);
		params.put("token", token);
		// One millisecond timestamp is used both as check_time and, appended to uid, as input to
		// Check, so the sent field matches that input.
		String checkTime = String.valueOf(System.currentTimeMillis());
		params.put("check_time", checkTime);
		// certificates depends on libqkcheck.so being present in the app's native library
		// directory; when the file is absent, the literal string "null" is sent.
		File localFile = new File(new StringBuilder(String.valueOf(context.getApplicationInfo().nativeLibraryDir))
				.append(File.separator).append("libqkcheck.so").toString());
		if (localFile.exists()) {
			try {
				String tempString = Check.getAPKCharacteristic(context, new StringBuilder(String.valueOf(uid)).append(checkTime).toString());
				// Example: a 28-character result gets four zeros in front. A result of 32 or more
				// characters is sent unchanged, never truncated.
				int j = 32;
				int k = tempString.length();
				// left-pad the characteristic with zeros to 32 characters
				String str2 = "";
				for (int l = 0; l < j - k; ++l){
					StringBuilder padding = new StringBuilder(
							String.valueOf(str2));
					str2 = padding.append("0").toString();
				}
				params.put("certificates", new StringBuilder(String.valueOf(str2)).append(tempString).toString());
			} 
			catch (Exception e) {
				// On failure the error is only logged and certificates is left out of the map
				// entirely, not set to "null".
				Log.e("BaseLib", e.toString());
			}
		} else {
			params.put("certificates", "null");
		}
		
		String jsonData = ParamSigner.buildJsonData(context, params);
		String productCode = AppConfig.getInstance().getProductCode();
		HashMap<String, String> tmpParams = new HashMap<String, String>();
		tmpParams.put("product_code", productCode);
		tmpParams.put("json_data", jsonData);
		String sign = ParamSigner.sign(tmpParams);
		Response response = postWithFailover(
				"/v2/users/checkLogin",
				new RequestParam[] {
						new RequestParam("sign", sign),
						new RequestParam("product_code", productCode),
						new RequestParam("json_data", jsonData) });
		return new ApiResult<JSONObject>(response);
	}

	/**
	 * Sends the role fields flat at the top level of json_data, while orderPay nests the same
	 * fields.
	 */
	public final ApiResult<JSONObject> updateGameRoleInfo(Context context, String uid,
			String userName, String token, GameRoleInfo roleInfo) throws Exception {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("uid", uid);
		params.put("user_name", userName);
		params.put("token", token);
		params.put("server_id", roleInfo.getServerID());
		params.put("server_name", roleInfo.getServerName());
		params.put("game_role_name", roleInfo.getGameRoleName());
		params.put("game_role_id", roleInfo.getGameRoleID());
		params.put("game_role_balance", roleInfo.getGameBalance());
		params.put("vip_level", roleInfo.getVipLevel());
		params.put("game_role_level", roleInfo.getGameRoleLevel());
		params.put("party_name", roleInfo.getPartyName());
		String jsonData = ParamSigner.buildJsonData(context, params);
		String productCode = AppConfig.getInstance().getProductCode();
		HashMap<String, String> tmpParams = new HashMap<String, String>();
		tmpParams.put("product_code", productCode);
		tmpParams.put("json_data", jsonData);
		String sign = ParamSigner.sign(tmpParams);
		Response response = postWithFailover(
				"/v1/users/updateGameRoleInfo",
				new RequestParam[] {
						new RequestParam("sign", sign),
						new RequestParam("product_code", productCode),
						new RequestParam("json_data", jsonData) });
		return new ApiResult<JSONObject>(response);
	}

	public final ApiResult<JSONObject> orderPay(Context context, String uid,
			String userName, String token, OrderInfo order, GameRoleInfo role,
			String payParams) throws Exception {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("uid", uid);
		params.put("user_name", userName);
		params.put("token", token);
		params.put("goods_id", order.getGoodsID());
		params.put("goods_name", order.getGoodsName());
		params.put("goods_desc", order.getGoodsDesc());
		params.put("cp_order_id", order.getCpOrderID());
		params.put("price", order.getPrice());
		params.put("count", order.getCount());
		params.put("amount", order.getAmount());
		params.put("callback_url", order.getCallbackUrl());
		params.put("extras_params", order.getExtrasParams());
		params.put("external_params", order.getExternalParams());
		// Role fields are gathered into their own JSON object, serialized and encoded by
		// ByteCodec, so they reach the server as the single string field game_role_info.
		JSONObject gameRoleinfo = new JSONObject();
		gameRoleinfo.put("server_id", role.getServerID());
		gameRoleinfo.put("server_name", role.getServerName());
		gameRoleinfo.put("game_role_name", role.getGameRoleName());
		gameRoleinfo.put("game_role_id", role.getGameRoleID());
		gameRoleinfo.put("game_role_balance", role.getGameBalance());
		gameRoleinfo.put("vip_level", role.getVipLevel());
		gameRoleinfo.put("game_role_level", role.getGameRoleLevel());
		gameRoleinfo.put("party_name", role.getPartyName());
		// getBytes() uses the platform default charset, so non-ASCII role or server names are
		// encoded with it.
		params.put("game_role_info",
				ByteCodec.encode(gameRoleinfo.toString().getBytes()));

		// payParams is passed through as given, next to the order fields.
		params.put("pay_params", payParams);
		String jsonData = ParamSigner.buildJsonData(context, params);
		String productCode = AppConfig.getInstance().getProductCode();
		HashMap<String, String> tmpParams = new HashMap<String, String>();
		tmpParams.put("product_code", productCode);
		tmpParams.put("json_data", jsonData);
		String sign = ParamSigner.sign(tmpParams);
		Response response = postWithFailover(
				"/v1/order/orderpay",
				new RequestParam[] {
						new RequestParam("sign", sign),
						new RequestParam("product_code", productCode),
						new RequestParam("json_data", jsonData) });
		return new ApiResult<JSONObject>(response);
	}

	/**
	 * Every argument becomes one json_data field under a lowercase name; nothing is checked or
	 * derived here.
	 */
	public final ApiResult<JSONObject> ysdkPays(Context context, String orderId,
			String openId, String openKey, String pf, String pfKey,
			String zoneId, String userType) throws Exception {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("order_id", orderId);
		params.put("openid", openId);
		params.put("openkey", openKey);
		params.put("pf", pf);
		params.put("pfkey", pfKey);
		params.put("zoneid", zoneId);
		params.put("usertype", userType);
		String jsonData = ParamSigner.buildJsonData(context, params);

		String productCode = AppConfig.getInstance().getProductCode();
		HashMap<String, String> tmpParams = new HashMap<String, String>();
		tmpParams.put("product_code", productCode);
		tmpParams.put("json_data", jsonData);
		String sign = ParamSigner.sign(tmpParams);
		Response response = postWithFailover("/v2/order/ysdkPays",
				new RequestParam[] { new RequestParam("sign", sign),
						new RequestParam("product_code", productCode),
						new RequestParam("json_data", jsonData) });
		return new ApiResult<JSONObject>(response);
	}

	public final ApiResult<JSONObject> postCrashData(Context context,
			String openId, String openKey, String roleName, String errorType,
			String errorTrace, String errorNum, String crashNode, String isCrash)
			throws Exception {
		HashMap<String, Object> params = new HashMap<String, Object>();
		// openId and openKey are sent under uid and user_name. The memory and CPU figures are read
		// from DeviceInfo at call time.
		params.put("uid", openId);
		params.put("user_name", openKey);
		params.put("roleName", roleName);
		params.put("eType", errorType);
		params.put("eTrace", errorTrace);
		params.put("eNum", errorNum);
		params.put("crashMem", DeviceInfo.getInstance(context).getCrashMemory());
		params.put("crashNode", crashNode);
		params.put("totalMem", DeviceInfo.getInstance(context).getTotalMemory());
		params.put("cpuName", DeviceInfo.getInstance(context).getCpuName());
		params.put("isCrash", isCrash);
		String jsonData = ParamSigner.buildJsonData(context, params);

		String productCode = AppConfig.getInstance().getProductCode();
		HashMap<String, String> tmpParams = new HashMap<String, String>();
		tmpParams.put("product_code", productCode);
		tmpParams.put("json_data", jsonData);
		String sign = ParamSigner.sign(tmpParams);
		Response response = postWithFailover("/v2/users/postCrashData",
				new RequestParam[] { new RequestParam("sign", sign),
						new RequestParam("product_code", productCode),
						new RequestParam("json_data", jsonData) });
		return new ApiResult<JSONObject>(response);
	}

	/**
	 * ts is sent as the caller gives it; this method adds no timestamp of its own.
	 */
	public final ApiResult<JSONObject> ysdkCoins(Context context, String openId,
			String openKey, String payToken, String appId, String ts,
			String pf, String pfKey, String zoneId, String userType)
			throws Exception {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("openid", openId);
		params.put("openkey", openKey);
		params.put("pay_token", payToken);
		params.put("appid", appId);
		params.put("ts", ts);
		params.put("pf", pf);
		params.put("pfkey", pfKey);
		params.put("zoneid", zoneId);
		params.put("usertype", userType);
		String jsonData = ParamSigner.buildJsonData(context, params);
		String productCode = AppConfig.getInstance().getProductCode();
		HashMap<String, String> tmpParams = new HashMap<String, String>();
		tmpParams.put("product_code", productCode);
		tmpParams.put("json_data", jsonData);
		String sign = ParamSigner.sign(tmpParams);
		Response response = postWithFailover("/v2/order/ysdkCoins",
				new RequestParam[] { new RequestParam("sign", sign),
						new RequestParam("product_code", productCode),
						new RequestParam("json_data", jsonData) });
		return new ApiResult<JSONObject>(response);
	}

	/**
	 * Generic form of the calls above: the caller supplies the path and fields, and both
	 * product_code and json_data are signed.
	 */
	public final ApiResult<JSONObject> postSigned(Context context, String path,
			HashMap<String, Object> params) throws Exception {
		String jsonData = ParamSigner.buildJsonData(context, params);
		String productCode = AppConfig.getInstance().getProductCode();
		HashMap<String, String> tmpParams = new HashMap<String, String>();
		tmpParams.put("product_code", productCode);
		tmpParams.put("json_data", jsonData);
		String sign = ParamSigner.sign(tmpParams);
		Response response = postWithFailover(path,
				new RequestParam[] { new RequestParam("sign", sign),
						new RequestParam("product_code", productCode),
						new RequestParam("json_data", jsonData) });
		return new ApiResult<JSONObject>(response);
	}

	// Reloads the server list; servers from the remote config come first.
	public final void refreshServers() {
		// Clearing first makes the static servers from AppConfig the base on every refresh, with
		// no duplicates left from earlier calls.
		serverHosts.clear();
		serverHosts.addAll(AppConfig.getInstance().getAPIServers());
		String configUrl = AppConfig.getInstance().getServerIPConfigURL();
		// The remote list is fetched only when the config URL starts with http. The fetched
		// address has the form configUrl/productCode-channelType.html.
		if (!TextUtils.isEmpty(configUrl) && configUrl.startsWith("http")) {
			String url = configUrl + "/" + AppConfig.getInstance().getProductCode() + "-"
					+ AppConfig.getInstance().getChannelType() + ".html";
			try {
				Request request = new Request.Builder().url(url).get().build();
				Response response = httpClient.newCall(request)
						.excute();
				JSONArray ja = response.asJsonArray();
				// Walking backwards while inserting at 0 keeps the remote order ahead of the
				// static servers. Example: remote [a, b] and static [s] give [b, s], then [a, b,
				// s].
				int i = ja.length() - 1;
				while (i >= 0) {
					serverHosts.add(0, ja.getString(i));
					--i;
				}
			} catch (Exception e) {
				// Any fetch or parse failure leaves the static servers in place. Entries already
				// inserted before a failing getString stay in the list.
				ExUtils.printThrowableInfo(e);
			}
		}
	}

	/**
	 * Sends an empty parameter map, so json_data carries only what buildJsonData adds itself; the
	 * signature covers product_code alone.
	 */
	public final ApiResult<JSONObject> checkVersion(Context context)
			throws Exception {
		String productCode = AppConfig.getInstance().getProductCode();
		HashMap<String, Object> params = new HashMap<String, Object>();
		String jsonData = ParamSigner.buildJsonData(context, params);
		HashMap<String, String> tmpParams = new HashMap<String, String>();
		tmpParams.put("product_code", productCode);
		String sign = ParamSigner.sign(tmpParams);
		Response response = postWithFailover("/v2/users/checkVersion",
				new RequestParam[] { new RequestParam("sign", sign),
						new RequestParam("product_code", productCode),
						new RequestParam("json_data", jsonData) });
		return new ApiResult<JSONObject>(response);
	}

	public final ApiResult<JSONObject> bindPlatformUser(Context context, String uid,
			String userName, String token) throws Exception {
		String productCode = AppConfig.getInstance().getProductCode();
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("uid", uid);
		// userName is sent as platform_uid and token as platform_channel; only product_code is
		// signed.
		params.put("platform_uid", userName);
		params.put("platform_channel", token);
		String jsonData = ParamSigner.buildJsonData(context, params);

		HashMap<String, String> tmpParams = new HashMap<String, String>();
		tmpParams.put("product_code", productCode);
		String sign = ParamSigner.sign(tmpParams);

		Response response = postWithFailover("/v2/users/bindPlatformUser",
				new RequestParam[] { new RequestParam("sign", sign),
						new RequestParam("product_code", productCode),
						new RequestParam("json_data", jsonData) });
		return new ApiResult<JSONObject>(response);
	}

	/**
	 * Same shape as checkVersion: no fields of its own, and only product_code is signed.
	 */
	public final ApiResult<JSONObject> getDeviceUser(Context context)
			throws Exception {
		String productCode = AppConfig.getInstance().getProductCode();
		HashMap<String, Object> params = new HashMap<String, Object>();
		String jsonData = ParamSigner.buildJsonData(context, params);

		HashMap<String, String> tmpParams = new HashMap<String, String>();
		tmpParams.put("product_code", productCode);
		String sign = ParamSigner.sign(tmpParams);

		Response response = postWithFailover("/v2/users/getdeviceuser",
				new RequestParam[] { new RequestParam("sign", sign),
						new RequestParam("product_code", productCode),
						new RequestParam("json_data", jsonData) });
		return new ApiResult<JSONObject>(response);
	}
}
