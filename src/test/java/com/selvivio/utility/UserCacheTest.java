/*
 * Logs in after starting the game, then sends a role report through QuickGameAnalysis.commit and
 * checks the records UserCacheUtils keeps. It expects one record per uid, updated with the latest
 * role, in a file on external storage that shows neither the uid nor the role name in plain text,
 * and a corrupt file is replaced. The last test writes the switch flag "1" and checks that Sdk
 * init and a purchase pass "switchToQkGameChannel" to the plugins at the channel init and pay
 * nodes. While the flag is set, the purchase listener hears nothing.
 */
package com.selvivio.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;

import com.lib.sdk.quick.QuickGameAnalysis;
import com.mivevo.npc.TestApp;
import com.pelvotia.lib.PurchaseSDK;
import com.pelvotia.lib.SDKCenter;
import com.selvivio.Sdk;
import com.selvivio.User;
import com.selvivio.entity.UserCacheInfo;
import com.selvivio.plugin.PluginManager;
import com.selvivio.plugin.PluginNode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The user cache the role reports keep, and the switch flag it holds. */
@RunWith(RobolectricTestRunner.class)
public class UserCacheTest {
	private final List<String> told = new ArrayList<String>();
	private Activity game;

	@Before
	public void start() throws Exception {
		game = TestApp.startGame().get();
		TestApp.login();
	}

	@After
	public void reset() throws Exception {
		TestApp.reset();
	}

	/** The game reports the role it entered, as it does after each login. */
	private void reportRole(String roleId, String roleName) {
		// gameAnalysis() is a map keyed by class name, so the entry is looked up by
		// QuickGameAnalysis's name and cast.
		QuickGameAnalysis analysis = (QuickGameAnalysis) SDKCenter.gameAnalysis().get(QuickGameAnalysis.class.getName());
		analysis.setAccountId(roleId);
		analysis.setAccountName(roleName);
		analysis.setGameServer("7");
		analysis.setLevel(12);
		analysis.setOtherInfo("analysisType", "login");
		analysis.commit();
		// Idling runs work the commit posted to the main looper, but the cache write lands later,
		// so callers poll with awaitCachedRole.
		TestApp.idle();
	}

	/** Waits for the flush that writes the role, and gives the cached records. */
	private List<UserCacheInfo> awaitCachedRole(String roleId) throws Exception {
		UserCacheUtils cache = UserCacheUtils.getInstance(game);
		TestApp.await(() -> {
			List<UserCacheInfo> list = cache.getCacheList();
			// The list is null until the first write; the wait ends once the last record carries
			// the expected role id.
			return list != null && roleId.equals(list.get(list.size() - 1).getGameRoleID());
		});
		return cache.getCacheList();
	}

	@Test
	public void roleReportCachesUserEncryptedAndSameUidKeepsOneRecord() throws Exception {
		reportRole("r1", "Hero");
		List<UserCacheInfo> list = awaitCachedRole("r1");
		String uid = User.getInstance().getUserInfo().getUID();
		assertEquals(1, list.size());
		assertEquals(uid, list.get(0).getUid());
		assertEquals(User.getInstance().getUserInfo().getUserName(), list.get(0).getUserName());
		assertEquals("Hero", list.get(0).getGameRoleName());
		File file = new File(Environment.getExternalStorageDirectory() + "/UcQkDir", "com.mivevo.npc.qkui.3.txt");
		String stored = new String(Files.readAllBytes(file.toPath()), "UTF-8");
		// Neither the uid nor the role name appears in the raw file, so the stored form is
		// encoded.
		assertFalse(stored.contains(uid));
		assertFalse(stored.contains("Hero"));

		// A second login with the same uid makes the next report update the one record in place:
		// the size stays 1 and the role becomes Mage.
		TestApp.login();
		assertEquals(uid, User.getInstance().getUserInfo().getUID());
		reportRole("r2", "Mage");
		list = awaitCachedRole("r2");
		assertEquals(1, list.size());
		assertEquals(uid, list.get(0).getUid());
		assertEquals("Mage", list.get(0).getGameRoleName());
	}

	@Test
	public void unreadableCacheFileGivesWayToReportedRole() throws Exception {
		File file = new File(Environment.getExternalStorageDirectory() + "/UcQkDir", "com.mivevo.npc.qkui.3.txt");
		file.getParentFile().mkdirs();
		// The report still yields a one-record list, so content that cannot be read is discarded
		// rather than failing the write.
		Files.write(file.toPath(), "not a cache".getBytes("UTF-8"));
		reportRole("r1", "Hero");
		assertEquals(1, awaitCachedRole("r1").size());
	}

	@Test
	public void switchFlagSendsInitAndAcceptedOrderToPluginNodes() throws Exception {
		List<Object> init = new ArrayList<Object>();
		List<Object> pay = new ArrayList<Object>();
		// Each plugin keeps only args[1], which for these nodes carries the flag's action name.
		PluginManager.getInstance().registerPlugin(PluginNode.BEFOER_CHANNEL_INIT, args -> init.add(args[1]));
		PluginManager.getInstance().registerPlugin(PluginNode.BEFOER_CHANNEL_PAY, args -> pay.add(args[1]));
		// Writing "1" before Sdk init is what routes init, and later payment, through the plugins.
		UserCacheUtils.getInstance(game).writeFlag("1");
		Sdk.getInstance().init(game);
		assertEquals("[switchToQkGameChannel]", init.toString());

		PurchaseSDK purchase = SDKCenter.purchase();
		purchase.setListener(new PurchaseSDK.Listener() {
			public void onPurchaseFinished(String error) {
				told.add("purchase " + error);
			}

			public void onPurchaseCancel() {
				told.add("purchase cancel");
			}
		});
		purchase.mGameUserId = "r1";
		purchase.mGameUserServer = "7";
		purchase.mGameUserName = "Hero";
		purchase.mProductId = "gem60";
		purchase.mName = "60 gems";
		purchase.mPrice = 648;
		purchase.startPurchase();
		// The pay node fires twice for one purchase; the second call's args[1] is the switch
		// action.
		TestApp.await(() -> pay.size() == 2);
		assertEquals("switchToQkGameChannel", pay.get(1));
		// the channel was not asked to pay, so the game hears nothing
		assertTrue(told.isEmpty());
	}
}
