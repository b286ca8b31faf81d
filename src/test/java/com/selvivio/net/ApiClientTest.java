package com.selvivio.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.util.Base64;

import com.mivevo.npc.TestApp;
import com.selvivio.entity.GameRoleInfo;
import com.selvivio.entity.OrderInfo;
import com.selvivio.utility.AppConfig;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import standin.ApiServer;

/** The SDK's calls to its server, signed, answered, and failed over. */
@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {
	private ApiServer server;
	private Activity game;

	@Before
	public void start() throws Exception {
		server = TestApp.server();
		// Counted before startGame, so the wait below is for the request that this start makes.
		int inits = server.received("/v1/api/init").size();
		game = TestApp.startGame().get();
		// the app's own init call has fetched its server list before a test changes it
		TestApp.await(() -> server.received("/v1/api/init").size() > inits);
	}

	@After
	public void reset() throws Exception {
		TestApp.reset();
	}

	private JSONObject sent(String path) {
		// Gives the latest body sent to the path; with none recorded, list.get(-1) throws.
		List<JSONObject> list = server.received(path);
		return list.get(list.size() - 1);
	}

	@Test
	public void everyCallIsSignedAndAnsweredFromWhatWasSent() throws Exception {
		ApiClient client = new ApiClient();
		JSONObject init = client.init(game).getData();
		assertEquals(sent("/v1/api/init").getString("device_id"), init.getString("device_id"));
		// channel_type 3 matches what Extend reports in ChannelTest.
		assertEquals(3, sent("/v1/api/init").getInt("channel_type"));

		assertEquals("u1", client.checkLogin(game, "u1", "Ann", "t1").getData().getString("uid"));
		assertEquals("u1", client.getDeviceUser(game).getData().getString("uid"));

		GameRoleInfo role = new GameRoleInfo();
		role.setServerID("7");
		role.setGameRoleID("r1");
		role.setGameRoleName("Hero");
		assertEquals("r1", client.updateGameRoleInfo(game, "u1", "Ann", "t1", role).getData().getString("game_role_id"));
		OrderInfo order = new OrderInfo();
		order.setCpOrderID("cp1");
		order.setGoodsID("gem");
		order.setCount(1);
		order.setAmount(6.48);
		JSONObject paid = client.orderPay(game, "u1", "Ann", "t1", order, role, "").getData();
		assertEquals("cp1", paid.getString("cp_order_id"));
		assertEquals(6.48, paid.getDouble("amount"), 0);
		// game_role_info travels as Base64 with NO_WRAP around the role's JSON, with snake_case
		// keys.
		JSONObject sentRole = new JSONObject(new String(Base64.decode(
				sent("/v1/order/orderpay").getString("game_role_info"), Base64.NO_WRAP)));
		assertEquals("Hero", sentRole.getString("game_role_name"));
		assertFalse(client.getRoleData(game, "u1", "r1").getData().getBoolean("forbidden"));

		assertEquals("NPE", client.postCrashData(game, "u1", "Ann", "Hero", "NPE", "at x", "1", "login", "1")
				.getData().getString("eType"));
		assertEquals("com.mivevo.npc", client.checkVersion(game).getData().getString("package_name"));
		assertEquals("p9", client.bindPlatformUser(game, "u1", "p9", "qq").getData().getString("platform_uid"));
		assertEquals("o1", client.ysdkPays(game, "o1", "id", "key", "pf", "pfk", "1", "qq").getData().getString("order_id"));
		assertEquals("pt", client.ysdkCoins(game, "id", "key", "pt", "app", "0", "pf", "pfk", "1", "qq")
				.getData().getString("pay_token"));
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("gift", "g7");
		assertEquals("g7", client.postSigned(game, "/v2/gift/claim", params).getData().getString("gift"));
	}

	@Test
	public void refusalIsAnAnswerNotTriedOnTheNextServer() throws Exception {
		// The refusal comes back as a result carrying the code and message, not an exception, and
		// the checkLogin count rising by exactly one shows that no other server was asked.
		server.refuseLogins(30002, "server busy");
		int checks = server.received("/v2/users/checkLogin").size();
		ApiResult<JSONObject> result = new ApiClient().checkLogin(game, "u1", "Ann", "t1");
		assertFalse(result.isOk());
		assertEquals(30002, result.getErrorCode());
		assertEquals("server busy", result.getErrorMessage());
		assertEquals(checks + 1, server.received("/v2/users/checkLogin").size());
	}

	@Test
	public void callFailsOverFromDownServerAndThrowsWhenAllAreDown() throws Exception {
		// Every connection to this socket is accepted and closed at once, so a client sees a dead
		// server, and hits counts its attempts.
		try (ServerSocket down = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
			AtomicInteger hits = acceptAndClose(down);
			// the server-list page comes first, before the config's api_servers
			server.setServerList(Arrays.asList("http://127.0.0.1:" + down.getLocalPort()));
			ApiClient client = new ApiClient();
			// The first call reaches the dead server at least once and still succeeds elsewhere;
			// the second call on the same client leaves hits unchanged, so the client did not go
			// back to the dead server.
			assertTrue(client.checkVersion(game).isOk());
			int tried = hits.get();
			assertTrue(tried > 0);
			assertTrue(client.checkVersion(game).isOk());
			assertEquals(tried, hits.get());

			// Binding and closing gives a port that refuses connections; put through reflection,
			// it becomes the only api_servers entry.
			ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
			closed.close();
			configValues().put("api_servers", "http://127.0.0.1:" + closed.getLocalPort());
			try {
				// A fresh client tries the dead server again, since hits grows, then the refused
				// one, and then throws with an IOException as the cause.
				new ApiClient().checkVersion(game);
				fail("no server answered");
			} catch (Exception e) {
				assertTrue(e.getCause() instanceof IOException);
			}
			assertTrue(hits.get() > tried);
		}
	}

	@SuppressWarnings("unchecked")
	private static HashMap<String, String> configValues() throws Exception {
		// Reads AppConfig's private values map by field name, so renaming that field breaks this
		// helper.
		Field values = AppConfig.class.getDeclaredField("values");
		values.setAccessible(true);
		return (HashMap<String, String>) values.get(AppConfig.getInstance());
	}

	/** A server that takes each connection and closes it at once, counting them. */
	private static AtomicInteger acceptAndClose(ServerSocket socket) {
		AtomicInteger hits = new AtomicInteger();
		// The loop ends when accept throws once the socket is closed; as a daemon, the thread
		// never keeps the JVM alive.
		Thread thread = new Thread(() -> {
			while (true) {
				try (Socket connection = socket.accept()) {
					hits.incrementAndGet();
				} catch (IOException e) {
					return;
				}
			}
		});
		thread.setDaemon(true);
		thread.start();
		return hits;
	}
}
