/*
 * Exercises the KeyData analysis SDK and the message path that GameAnalysisSDK uses for tracked
 * events. KeyData's calls to its service are read back from Robolectric's ShadowLog under the
 * YundingKeyData tag, so assertions pick log lines by position. commit sets analysisType, commits,
 * then idles the main looper so queued work has run before the log is read. Recorder is added
 * through SDKCenter and overrides the commit methods and handleMessage, so each tracked event is
 * seen after it has passed through the handler.
 */
package com.lib.sdk.key_data;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.os.Message;

import com.mivevo.npc.TestApp;
import com.pelvotia.lib.GameAnalysisSDK;
import com.pelvotia.lib.SDKCenter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** KeyData analytics, and events tracked through the analysis SDKs' handler. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
	private ActivityController<?> game;
	private KeyData keyData;

	@Before
	public void start() throws Exception {
		game = TestApp.startGame();
		keyData = (KeyData) SDKCenter.gameAnalysis().get(KeyData.class.getName());
	}

	@After
	public void reset() throws Exception {
		TestApp.reset();
	}

	/** What the KeyData service was given, in order. */
	private static List<String> sent() {
		List<String> calls = new ArrayList<String>();
		// The log covers everything since launch, so tests address lines by absolute index.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("YundingKeyData")) {
			calls.add(item.msg);
		}
		return calls;
	}

	private void commit(String type) {
		keyData.setOtherInfo("analysisType", type);
		keyData.commit();
		// Without idle the commit's work would still be queued on the main looper and its lines
		// missing from the log.
		TestApp.idle();
	}

	@Test
	public void commitsSendUserInfoAndEvents() {
		keyData.setAccountId("r7");
		keyData.setAccountName("Ann");
		keyData.setGameServer("3");
		keyData.setGameServerName("S3");
		// role_level is not a number, and the user-info line is expected to show level=0 for it;
		// sex 0 is expected to show as sex=2, and gold and power, never set, show 0.
		keyData.setOtherInfo("role_level", "12a");
		keyData.setOtherInfo("vipLevel", "4");
		keyData.setOtherInfo("sex", "0");
		keyData.setOtherInfo("diamond", "50");
		commit("login");
		commit("register");
		commit("logout");
		List<String> calls = sent();
		assertEquals("InitSDK appId=1001", calls.get(1));
		assertEquals("setUserInfo user=r7 role=r7 Ann sex=2 job= level=0 vip=4/0 server=3 S3 diamond=50 gold=0 power=0",
				calls.get(2));
		// Each commit adds two lines, user info then its event, so the three events land at 3, 5
		// and 7 and the total is 8.
		assertEquals("userLoginEvent", calls.get(3));
		assertEquals("useRegEvent", calls.get(5));
		assertEquals("userLogoutEvent", calls.get(7));
		assertEquals(8, calls.size());
	}

	@Test
	public void commitWithoutAccountSDKSendsRoleAsUser() {
		// With no account SDK the user field falls back to the role id; the first 27 characters
		// are exactly "setUserInfo user=r9 role=r9".
		SDKCenter.setDefaultAccountSDK(null);
		keyData.setAccountId("r9");
		commit("login");
		assertEquals("setUserInfo user=r9 role=r9", sent().get(2).substring(0, 27));
		assertEquals("userLoginEvent", sent().get(3));
	}

	@Test
	public void missionAndLogoutThenInitAgain() {
		keyData.setOtherInfo("MissionId", "m5");
		keyData.traceMissionComplete("m5");
		TestApp.idle();
		// After doLogout, the next commit is expected to run InitSDK again before anything else,
		// as the lines at 4 and 5 show.
		keyData.doLogout();
		commit("level_up");
		// Destroying the activity must log a final userLogoutEvent, checked as the last line.
		game.pause().stop().destroy();
		List<String> calls = sent();
		// The mission line also carries Main1, level 1 and cost -1, none of which this test set.
		assertEquals("missionInfo m5 Main1 success=1 level=1 cost=-1", calls.get(3));
		assertEquals("userLogoutEvent", calls.get(4));
		assertEquals("InitSDK appId=1001", calls.get(5));
		assertEquals("userLogoutEvent", calls.get(calls.size() - 1));
	}

	@Test
	public void trackedEventsReachCommitMethods() {
		Recorder sdk = new Recorder();
		SDKCenter.addGameAnalysisSDK(sdk);
		sdk.trackGamePurchase("sword", 2, 30.5);
		sdk.trackReward(12.5, "quest");
		sdk.trackGameUse("potion", 1);
		sdk.trackChargeRequest();
		sdk.trackChargeSuccess();
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("stage", "4");
		sdk.postCustomEvent("boss", parameters);
		sdk.postEvents(parameters);
		TestApp.idle();
		// Codes 1 to 3 come from the three trackEvent calls in order; the first has no label, and
		// only the third carries parameters.
		assertEquals("[purchase sword 2 30.5, reward 12.5 quest, use potion 1, charge asked, charged, boss {stage=4}, "
				+ "1 open null null, 2 open shop null, 3 buy shop {stage=4}]", sdk.got.toString());
	}

	/** An analysis SDK that records what reaches its commit methods. */
	static class Recorder extends GameAnalysisSDK {
		/**
		 * Filled in arrival order by handleMessage and the commit methods below.
		 */
		final List<String> got = new ArrayList<String>();

		/**
		 * Thin wrappers that let the test call the superclass's GL-thread posting methods; each
		 * one posts a message that handleMessage later receives.
		 */
		void postCustomEvent(String eventId, HashMap<String, String> parameters) {
			traceCustomEventlInGLThread(eventId, parameters);
		}

		void postEvents(HashMap<String, String> parameters) {
			trackEventInGLThread("open");
			trackEventLabelInGLThread("open", "shop");
			trackEventLabelParameterInGLThread("buy", "shop", parameters);
		}

		/** Codes 1 to 3 have no commit method; what they carry is recorded here. */
		public void handleMessage(Message msg) {
			// super runs first so messages that do have a commit method still reach it; the what
			// <= 3 check then records only the codes without one.
			super.handleMessage(msg);
			Bundle b = msg.getData();
			if (msg.what <= 3)
				got.add(msg.what + " " + b.getString("event") + " " + b.getString("label") + " " + b.get("parameters"));
		}

		public void commitGamePurchase(Bundle b) {
			// Keys must match the ones the superclass writes into the bundle; count and amount
			// come back as int and double, e.g. 2 and 30.5.
			got.add("purchase " + b.getString("item") + " " + b.getInt("itemNumber") + " " + b.getDouble("virturalCurrency"));
		}

		public void commitReward(Bundle b) {
			got.add("reward " + b.getDouble("virtualCurrencyAmount") + " " + b.getString("reason"));
		}

		public void commitGameUse(Bundle b) {
			got.add("use " + b.getString("item") + " " + b.getInt("itemNumber"));
		}

		public void commitPurchaseOk(Bundle b) {
			got.add("charged");
		}

		public void commitStartPurchase(Bundle b) {
			got.add("charge asked");
		}

		public void traceCustomEvent(String eventId, HashMap<String, String> parameters) {
			got.add(eventId + " " + parameters);
		}
	}
}
