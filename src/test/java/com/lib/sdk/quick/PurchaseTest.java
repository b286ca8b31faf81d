/*
 * Runs purchases through the purchase SDK and the channel's Payment against ApiServer, checking
 * what the game is told and what the order post carries. start fills in the buyer and product
 * fields that the SDK reads at startPurchase, so tests change only what they need; told records
 * each listener call in order. Orders posted before a test are counted first, so each test reads
 * its own entries. AdapterFactory's paid flag decides whether the channel reports an order as
 * paid, and TestApp.reset sets it back to false.
 */
package com.lib.sdk.quick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.util.Base64;

import com.mivevo.npc.TestApp;
import com.pelvotia.lib.PurchaseSDK;
import com.pelvotia.lib.SDKCenter;
import com.selvivio.Payment;
import com.selvivio.apiadapter.channel.AdapterFactory;
import com.selvivio.config.GlobalConfig;
import com.selvivio.entity.GameRoleInfo;
import com.selvivio.entity.OrderInfo;
import com.selvivio.utility.AppConfig;
import com.selvivio.utility.ChannelConfig;
import com.selvivio.utility.CryptoUtils;
import com.selvivio.utility.RoleInfoChecker;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

import standin.ApiServer;

/** The game buys a product through the purchase SDK. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
	private final List<String> told = new ArrayList<String>();
	private ApiServer server;
	private Activity game;
	private PurchaseSDK purchase;

	@Before
	public void start() throws Exception {
		server = TestApp.server();
		game = TestApp.startGame().get();
		purchase = SDKCenter.purchase();
		purchase.setListener(new PurchaseSDK.Listener() {
			public void onPurchaseFinished(String error) {
				told.add("finished " + error);
			}

			public void onPurchaseCancel() {
				told.add("cancel");
			}
		});
		purchase.mGameUserId = "r1";
		purchase.mGameUserServer = "2";
		purchase.mGameUserName = "Ann";
		purchase.mProductId = "gems60";
		purchase.mName = "Gems";
		// The price is in cents: 648 becomes an amount of 6.48 in the order post.
		purchase.mPrice = 648;
	}

	@After
	public void reset() throws Exception {
		TestApp.reset();
	}

	@Test
	public void unpaidOrderTellsGameOfFailure() throws Exception {
		TestApp.login();
		int orders = server.received("/v1/order/orderpay").size();
		purchase.startPurchase();
		TestApp.await(() -> !told.isEmpty());
		assertEquals("finished error: unpaid", told.get(0));
		JSONObject order = server.received("/v1/order/orderpay").get(orders);
		assertEquals("gems60", order.getString("goods_id"));
		assertEquals("Gems", order.getString("goods_desc"));
		assertEquals(6.48, order.getDouble("amount"), 0.0);
		// game_role_info is Base64-encoded JSON; decoding it shows the server id taken from
		// mGameUserServer.
		assertEquals("2", new JSONObject(new String(Base64.decode(order.getString("game_role_info"), 0)))
				.getString("server_id"));
	}

	@Test
	public void paidOrderGivesSerialAndSuccess() throws Exception {
		TestApp.login();
		AdapterFactory.setPaid(true);
		purchase.startPurchase();
		// Two starts in a row must still give exactly one callback; the sleep and idle let a
		// second one arrive if it would.
		purchase.startPurchase();
		TestApp.await(() -> !told.isEmpty());
		Thread.sleep(300);
		TestApp.idle();
		assertEquals(1, told.size());
		assertEquals("finished null", told.get(0));
		// The serial begins with the game user id r1 and server 2, then 301 and local_.
		assertTrue(purchase.getOrderSerial().startsWith("r1_2_301_local_"));
	}

	@Test
	public void orderWithoutGoodsIdTellsGameOfFailure() throws Exception {
		TestApp.login();
		purchase.mProductId = null;
		purchase.startPurchase();
		TestApp.await(() -> !told.isEmpty());
		assertTrue(told.get(0).startsWith("finished error: "));
	}

	@Test
	public void noUserLoggedInFails() throws Exception {
		// With no login the failure comes back without any server round trip, so idle is enough
		// here.
		purchase.startPurchase();
		TestApp.idle();
		assertEquals("finished error: 用户未登录", told.get(0));
	}

	@Test
	public void paymentRemapsGoodsAndWorksOutUnitPrice() throws Exception {
		// Adds a goods-id mapping to the channel config, with key and value both Base64-encoded,
		// so gems60 should map to ch_gems60.
		String remap = ChannelConfig.xmlContent.replace("</resources>", "<item name=\""
				+ Base64.encodeToString("gems60".getBytes(), Base64.NO_WRAP) + "\">"
				+ Base64.encodeToString("ch_gems60".getBytes(), Base64.NO_WRAP) + "</item></resources>");
		File folder = new File(Environment.getExternalStorageDirectory(), "UcQkDir");
		folder.mkdirs();
		FileWriter writer = new FileWriter(new File(folder, GlobalConfig.configFileName));
		// Newlines are removed and the config is encrypted with the device key before it is
		// written to the folder AppConfig reads; init is then called again so the mapping takes
		// effect before login.
		writer.write(CryptoUtils.aesEncrypt(remap.replace("\n", ""), RoleInfoChecker.buildDeviceKey()));
		writer.close();
		AppConfig.getInstance().init(RuntimeEnvironment.getApplication());
		TestApp.login();
		int orders = server.received("/v1/order/orderpay").size();

		// The spaces around gems60 check that the id is trimmed before the lookup. For 3 at 10.0
		// the unit price 10.0 / 3 = 3.333... is sent as 3.33 and the description becomes 3Gems;
		// gold has no mapping, and 1.5 / 3 = 0.5 is expected as 1.0.
		pay(" gems60 ", 3, 10.0);
		pay("gold", 3, 1.5);
		TestApp.await(() -> told.size() == 2);
		JSONObject first = server.received("/v1/order/orderpay").get(orders);
		assertEquals("ch_gems60", first.getString("goods_id"));
		assertEquals("3Gems", first.getString("goods_desc"));
		assertEquals(3.33, first.getDouble("price"), 0.0);
		JSONObject second = server.received("/v1/order/orderpay").get(orders + 1);
		assertEquals("gold", second.getString("goods_id"));
		assertEquals(1.0, second.getDouble("price"), 0.0);
	}

	/**
	 * Pays straight through Payment with an empty GameRoleInfo, not through the purchase SDK; the
	 * cp order id uses the trimmed goods id while the goods id itself stays untrimmed.
	 */
	private void pay(String goodsId, int count, double amount) {
		OrderInfo order = new OrderInfo();
		order.setCpOrderID("cp" + goodsId.trim());
		order.setGoodsID(goodsId);
		order.setGoodsName("Gems");
		order.setCount(count);
		order.setAmount(amount);
		Payment.getInstance().pay(game, order, new GameRoleInfo());
	}
}
