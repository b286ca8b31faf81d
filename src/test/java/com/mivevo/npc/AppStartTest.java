/*
 * Checks one full launch: the splash hands over to the game activity, and SDKCenter then holds the
 * account, purchase and push SDKs, two analysis SDKs and one bug reporter, each keyed by its class
 * name. Initialisation results are read from ShadowLog, Platform's pay notifier and CrashReport,
 * and the test waits for the single init post to ApiServer. Bringing the game back from the
 * background must then leave a login event in the log.
 */
package com.mivevo.npc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.lib.scx.local_push.LocalPush;
import com.lib.sdk.bugly.BuglyBugReport;
import com.lib.sdk.key_data.KeyData;
import com.lib.sdk.quick.QuickAccount;
import com.lib.sdk.quick.QuickGameAnalysis;
import com.lib.sdk.quick.QuickPurchase;
import com.pelvotia.lib.SDKCenter;
import com.selvivio.Platform;
import com.tencent.bugly.crashreport.CrashReport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import standin.ApiServer;

/** The launcher reaches the game with every SDK registered and created. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	/**
	 * True if any log line under tag contains text; the search covers all lines logged so far.
	 */
	private static boolean logged(String tag, String text) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			if (item.msg.contains(text))
				return true;
		}
		return false;
	}

	@Test
	public void launcherReachesGameWithEverySdkCreated() throws Exception {
		ApiServer server = TestApp.server();
		ActivityController<UnityPlayerNativeActivity> game = TestApp.startGame();

		assertTrue(SDKCenter.account() instanceof QuickAccount);
		assertTrue(SDKCenter.purchase() instanceof QuickPurchase);
		assertTrue(SDKCenter.push() instanceof LocalPush);
		assertEquals(2, SDKCenter.gameAnalysis().size());
		assertTrue(SDKCenter.gameAnalysis().containsKey(QuickGameAnalysis.class.getName()));
		assertTrue(SDKCenter.gameAnalysis().containsKey(KeyData.class.getName()));
		assertEquals(1, SDKCenter.bugReport().size());
		assertTrue(SDKCenter.bugReport().containsKey(BuglyBugReport.class.getName()));

		assertTrue(logged("QUICKSDK", "初始化成功"));
		assertNotNull(Platform.getInstance().getPayNotifier());
		assertTrue(logged("YundingKeyData", "InitSDK appId=1001"));
		assertEquals("9f3e21ab70", CrashReport.getAppID());
		assertEquals("301", CrashReport.getAppChannel());
		// The init post arrives off the main thread, so it is awaited before asserting there is
		// exactly one.
		TestApp.await(() -> !server.received("/v1/api/init").isEmpty());
		List<?> init = server.received("/v1/api/init");
		assertEquals(1, init.size());

		// Leaving and returning to the game; afterwards a userLoginEvent must be in the log and
		// the activity must still be open.
		game.pause().stop().restart();
		assertTrue(logged("YundingKeyData", "userLoginEvent"));
		assertFalse(game.get().isFinishing());
	}
}
