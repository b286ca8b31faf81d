// Stand-in for the SDK's server (sign-in, orders, role data, crash reports), which is not part of
// this project: a small HTTP server on loopback that answers each ApiClient path from the
// json_data it is sent, and serves the server-list page.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

/**
 * Answers {"status":true,"data":{..}} or {"status":false,"error":{"id":..,"message":..}}. Its
 * settings (set by whoever starts it) decide which logins and roles it refuses and which channel
 * type it expects; it keeps the json_data of every call it took.
 */
public class ApiServer {
	private final String productKey;
	private final Map<String, List<JSONObject>> received = new HashMap<String, List<JSONObject>>();
	private final Map<String, String> deviceUsers = new HashMap<String, String>();
	private final Set<String> refusedRoles = new HashSet<String>();
	private String refusedRoleMessage = "";
	private int loginErrorCode = 0;
	private String loginErrorMessage = "";
	private String expectedChannelType = null;
	private String tips = "";
	private List<String> serverList = null;
	private int orderNumber = 0;

	/** Starts on 127.0.0.1:port; signatures are checked with productKey. */
	public ApiServer(int port, String productKey) throws IOException {
		this.productKey = productKey;
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/** Logins are refused with this code and message; code 0 accepts them again. */
	public synchronized void refuseLogins(int code, String message) {
		loginErrorCode = code;
		loginErrorMessage = message;
	}

	/** The channel type the server expects the app to be, and the tips that go with it. */
	public synchronized void expectChannelType(String channelType, String tips) {
		expectedChannelType = channelType;
		this.tips = tips;
	}

	/** The role may not play; getRoleData says so with the message. */
	public synchronized void refuseRole(String gameRoleId, String message) {
		refusedRoles.add(gameRoleId);
		refusedRoleMessage = message;
	}

	/** The servers the server-list page gives; by default the address it was asked at. */
	public synchronized void setServerList(List<String> servers) {
		serverList = servers;
	}

	/** The json_data of every call to the path, oldest first. */
	public synchronized List<JSONObject> received(String path) {
		List<JSONObject> list = received.get(path);
		return list == null ? new ArrayList<JSONObject>() : new ArrayList<JSONObject>(list);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String answer;
		try {
			if ("GET".equals(exchange.getRequestMethod())) {
				answer = serverListPage(exchange);
			} else {
				answer = answerCall(path, parseForm(new String(exchange.getRequestBody().readAllBytes(), "UTF-8"))).toString();
			}
		} catch (Exception e) {
			answer = error(50000, String.valueOf(e)).toString();
		}
		byte[] body = answer.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private synchronized String serverListPage(HttpExchange exchange) {
		if (serverList != null) {
			return new JSONArray(serverList).toString();
		}
		return new JSONArray().put("http://" + exchange.getRequestHeaders().getFirst("Host")).toString();
	}

	private synchronized JSONObject answerCall(String path, Map<String, String> form) throws Exception {
		String productCode = form.get("product_code");
		String jsonData = form.get("json_data");
		if (productCode == null || jsonData == null) {
			return error(40000, "product_code and json_data are required");
		}
		String sign = form.get("sign");
		Map<String, String> signed = new TreeMap<String, String>();
		signed.put("product_code", productCode);
		if (!md5(signed).equals(sign)) {
			signed.put("json_data", jsonData);
			if (!md5(signed).equals(sign)) {
				return error(40001, "bad sign");
			}
		}
		JSONObject json = new JSONObject(jsonData);
		List<JSONObject> list = received.get(path);
		if (list == null) {
			list = new ArrayList<JSONObject>();
			received.put(path, list);
		}
		list.add(json);

		JSONObject data = new JSONObject();
		if (path.equals("/v1/api/init")) {
			data.put("device_id", json.optString("device_id"));
			data.put("server_time", System.currentTimeMillis() / 1000);
		} else if (path.equals("/v2/users/checkLogin")) {
			if (loginErrorCode != 0) {
				return error(loginErrorCode, loginErrorMessage);
			}
			data.put("uid", json.getString("uid"));
			data.put("user_name", json.optString("user_name"));
			data.put("token", UUID.randomUUID().toString());
			if (expectedChannelType != null) {
				data.put("channel_type", expectedChannelType);
				data.put("tips", tips);
			}
			deviceUsers.put(json.optString("device_id"), json.getString("uid"));
		} else if (path.equals("/v1/users/updateGameRoleInfo")) {
			data.put("uid", json.getString("uid"));
			data.put("game_role_id", json.getString("game_role_id"));
		} else if (path.equals("/v1/order/orderpay")) {
			data.put("order_id", "SV" + (++orderNumber));
			data.put("cp_order_id", json.getString("cp_order_id"));
			data.put("amount", json.get("amount"));
		} else if (path.equals("/v2/users/getRoleData")) {
			String roleId = json.getString("game_role_id");
			data.put("uid", json.getString("uid"));
			data.put("game_role_id", roleId);
			data.put("forbidden", refusedRoles.contains(roleId));
			data.put("message", refusedRoles.contains(roleId) ? refusedRoleMessage : "");
		} else if (path.equals("/v2/users/getdeviceuser")) {
			String uid = deviceUsers.get(json.optString("device_id"));
			data.put("uid", uid == null ? "" : uid);
		} else {
			// postCrashData, checkVersion, bindPlatformUser, ysdkPays, ysdkCoins and any other
			// signed call: taken, and what was sent is given back
			data = json;
		}
		return new JSONObject().put("status", true).put("data", data);
	}

	private JSONObject error(int code, String message) {
		try {
			return new JSONObject().put("status", false)
					.put("error", new JSONObject().put("id", code).put("message", message));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private String md5(Map<String, String> params) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(entry.getKey()).append('=').append(entry.getValue());
		}
		byte[] digest = MessageDigest.getInstance("MD5").digest(sb.append(productKey).toString().getBytes("UTF-8"));
		StringBuilder hex = new StringBuilder();
		for (byte b : digest) {
			hex.append(String.format("%02X", b));
		}
		return hex.toString();
	}

	private static Map<String, String> parseForm(String body) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return form;
	}
}
