/*
 * Reports roles through the channel's QuickGameAnalysis after a login and checks the role post,
 * the local user cache, the SET_GAME_ROLE plugin hook and the qkfx dialog for a refused role.
 * report sets the role fields and analysisType, commits, and waits for a new getRoleData post; it
 * returns the index of the latest updateGameRoleInfo post so the test can read that post. Every
 * test runs after start has launched the game and logged in, so an account id is already set.
 */
package com.lib.sdk.quick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.mivevo.npc.TestApp;
import com.pelvotia.lib.SDKCenter;
import com.qk.plugin.qkfx.AlertDialog;
import com.selvivio.entity.UserCacheInfo;
import com.selvivio.plugin.IPlugin;
import com.selvivio.plugin.PluginManager;
import com.selvivio.plugin.PluginNode;
import com.selvivio.utility.UserCacheUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import standin.ApiServer;

/** The game reports its role; the qkfx plugin stops a role the server refuses. */
@RunWith(RobolectricTestRunner.class)
public class RoleTest {
	private ApiServer server;
	private Activity game;
	private QuickGameAnalysis analysis;

	@Before
	public void start() throws Exception {
		server = TestApp.server();
		game = TestApp.startGame().get();
		TestApp.login();
		analysis = (QuickGameAnalysis) SDKCenter.gameAnalysis().get(QuickGameAnalysis.class.getName());
	}

	@After
	public void reset() throws Exception {
		TestApp.reset();
	}

	private int report(String type, String roleId) throws Exception {
		int sent = server.received("/v2/users/getRoleData").size();
		analysis.setAccountId(roleId);
		analysis.setAccountName("Ann");
		// The server is left empty, and the role post is expected to carry 9999 as its server id.
		analysis.setGameServer("");
		analysis.setLevel(12);
		analysis.setOtherInfo("analysisType", type);
		analysis.commit();
		// The wait is on the getRoleData count; the index returned points at the last
		// updateGameRoleInfo post received by then.
		TestApp.await(() -> server.received("/v2/users/getRoleData").size() > sent);
		return server.received("/v1/users/updateGameRoleInfo").size() - 1;
	}

	@Test
	public void loginCommitSendsCheckedRoleAndCachesIt() throws Exception {
		int sent = report("login", "r7");
		JSONObject role = server.received("/v1/users/updateGameRoleInfo").get(sent);
		assertEquals("r7", role.getString("game_role_id"));
		assertEquals("9999", role.getString("server_id"));
		assertEquals("12", role.getString("game_role_level"));
		assertEquals("1", role.getString("vip_level"));
		UserCacheUtils cache = UserCacheUtils.getInstance(game);
		// The cache may fill after the post, so the test waits for a list before reading its first
		// entry.
		TestApp.await(() -> cache.getCacheList() != null);
		UserCacheInfo cached = cache.getCacheList().get(0);
		assertEquals(SDKCenter.account().getAccountId(), cached.getUid());
		assertEquals("r7", cached.getGameRoleID());
		assertEquals("Ann", cached.getGameRoleName());
	}

	@Test
	public void registerIsCreateAndLevelUpIsNot() throws Exception {
		final List<Object> created = new ArrayList<Object>();
		PluginManager.getInstance().registerPlugin(PluginNode.SET_GAME_ROLE, new IPlugin() {
			public void callPlugin(Object... objects) {
				// objects[3] is expected true for register and false for level_up.
				created.add(objects[3]);
			}
		});
		report("register", "r7");
		report("level_up", "r7");
		assertEquals(true, created.get(0));
		assertEquals(false, created.get(1));
	}

	@Test
	public void refusedRoleDialogEndsGameAllowedRoleShowsNone() throws Exception {
		report("login", "r7");
		TestApp.idle();
		// An allowed role must leave no dialog at all.
		assertNull(ShadowDialog.getLatestDialog());

		server.refuseRole("r9", "This role is closed");
		report("login", "r9");
		TestApp.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// The message is read as the first child of the parent of view 10004, the view the test
		// then clicks; clicking it must finish the game.
		assertEquals("This role is closed", ((TextView) ((android.view.ViewGroup) dialog.findViewById(10004)
				.getParent()).getChildAt(0)).getText().toString());
		dialog.findViewById(10004).performClick();
		TestApp.idle();
		assertTrue(game.isFinishing());
	}
}
