/*
 * Checks that bug reports fan out through SDKCenter to every registered BugReportSDK and into
 * CrashReport. It also checks that failures elsewhere, in an HTTP task and in a purchase, come
 * back as reports. start launches the game and adds a recording reporter beside the one the
 * launcher registered; reported keeps each throwable's message in order. The purchase test logs in
 * first and counts earlier crash posts, so it reads only the one its own purchase adds.
 */
package com.lib.sdk.bugly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.mivevo.npc.TestApp;
import com.pelvotia.lib.BugReportSDK;
import com.pelvotia.lib.GameAnalysisSDK;
import com.pelvotia.lib.HttpDataTask;
import com.pelvotia.lib.HttpRequest;
import com.pelvotia.lib.PurchaseSDK;
import com.pelvotia.lib.SDKCenter;
import com.tencent.bugly.crashreport.CrashReport;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import standin.ApiServer;

/** Bug reports reach every reporter; errors in pay reach the server. */
@RunWith(RobolectricTestRunner.class)
public class BugReportTest {
	private final List<String> reported = new ArrayList<String>();
	private Activity game;

	@Before
	public void start() throws Exception {
		game = TestApp.startGame().get();
		// Added after startGame, so it sits beside the launcher's reporter; TestApp.reset empties
		// the reporter map after each test.
		SDKCenter.addBugReportSDK(new BugReportSDK() {
			@Override
			public void reportException(Throwable throwable) {
				reported.add(throwable.getMessage());
			}
		});
	}

	@After
	public void reset() throws Exception {
		TestApp.reset();
	}

	@Test
	public void reportsReachEveryReporterAndBugly() {
		BugReportSDK.uploadToBugReport("boom");
		assertEquals("[boom]", reported.toString());

		// The launcher's reporter is looked up by its class name, which is the key
		// SDKCenter.bugReport uses.
		BugReportSDK bugly = (BugReportSDK) SDKCenter.bugReport().get(BuglyBugReport.class.getName());
		bugly.setUserIdentifier("u42");
		bugly.setUserValue("stage", "4");
		bugly.setTag(7);
		// The setters above must pass straight into CrashReport, so the user id, user data and
		// scene tag read back from it match what was set.
		bugly.reportExceptionWithCategory(4, "Error", "bad state", "at game.Main", "", false);
		assertEquals("u42", CrashReport.getUserId());
		assertEquals("4", CrashReport.getUserData(game, "stage"));
		assertEquals(7, CrashReport.getUserSceneTagId(game));
	}

	@Test
	public void failedHttpTaskReachesReportersAndAnalysis() throws Exception {
		final List<String> events = new ArrayList<String>();
		SDKCenter.addGameAnalysisSDK(new GameAnalysisSDK() {
			@Override
			public void traceCustomEvent(String eventId, HashMap<String, String> parameters) {
				events.add(eventId + " " + parameters.get(eventId));
			}
		});
		// Binding port 0 lets the OS pick a free port, and closing it at once leaves a port
		// nothing listens on, so the request fails with ConnectException.
		ServerSocket closed = new ServerSocket(0);
		int port = closed.getLocalPort();
		closed.close();
		HttpRequest request = new HttpRequest();
		request.setURL("http://127.0.0.1:" + port + "/save?next=https://cdn.example/x");
		final List<Object> done = new ArrayList<Object>();
		HttpDataTask task = new HttpDataTask();
		task.setCallback((t, data, response, error) -> done.add(error));
		task.start(request);
		// The task finishes on another thread; await idles the main looper until the callback has
		// stored its error.
		TestApp.await(() -> !done.isEmpty());
		// Only the URL up to the query value is asserted, so the report need not keep the embedded
		// address intact.
		assertTrue(reported.get(0).contains("Url:http://127.0.0.1:" + port + "/save?next="));
		assertTrue(reported.get(0).contains("Error:java.net.ConnectException"));
		assertTrue(events.get(0).startsWith("android_http_log "));
		assertTrue(events.get(0).contains("_127.0.0.1_" + port + "_"));
	}

	@Test
	public void errorInPayReachesServer() throws Exception {
		ApiServer server = TestApp.server();
		TestApp.login();
		// Crash posts from earlier steps are counted first, so the one this purchase adds is read
		// at index crashes.
		int crashes = server.received("/v2/users/postCrashData").size();

		PurchaseSDK purchase = SDKCenter.purchase();
		purchase.mGameUserId = "r1";
		purchase.mName = "Gems";
		// Only the user id and name are set before starting, and the resulting report must come
		// from the PAY node.
		purchase.startPurchase();
		TestApp.await(() -> server.received("/v2/users/postCrashData").size() > crashes);
		JSONObject crash = server.received("/v2/users/postCrashData").get(crashes);
		assertEquals("PAY", crash.getString("crashNode"));
		assertEquals("java.lang.NullPointerException", crash.getString("eType"));
		assertTrue(crash.getString("eTrace").contains("Payment.doPay"));
		assertEquals(SDKCenter.account().getAccountId(), crash.getString("uid"));
	}
}
