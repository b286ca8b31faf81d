/*
 * Drives the account SDK as the game does and checks both the callbacks the game receives and the
 * channel's User state. start installs a listener that turns each callback into a line in told, so
 * tests wait for told to fill instead of sleeping. The ApiServer is shared for the whole JVM; the
 * refusal and channel-type settings made here are cleared by TestApp.reset after each test. The
 * local login helper keeps this test's listener, while TestApp.login would replace it.
 */
package com.lib.sdk.quick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.mivevo.npc.TestApp;
import com.pelvotia.lib.AccountSDK;
import com.pelvotia.lib.SDKCenter;
import com.selvivio.Extend;
import com.selvivio.FuncType;
import com.selvivio.User;
import com.selvivio.entity.UserInfo;
import com.selvivio.utility.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import standin.ApiServer;

/** Log in, log out, switch account, as the game asks for them. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	private final List<String> told = new ArrayList<String>();
	private ApiServer server;
	private Activity game;

	@Before
	public void start() throws Exception {
		server = TestApp.server();
		game = TestApp.startGame().get();
		SDKCenter.account().setListener(new AccountSDK.Listener() {
			public void onLoginFinished(String error) {
				told.add("login " + error);
			}

			public void onLoginCancel() {
				told.add("cancel");
			}

			public void onLogout(int from) {
				told.add("logout " + from);
			}
		});
	}

	@After
	public void reset() throws Exception {
		TestApp.reset();
	}

	private void login() throws Exception {
		SDKCenter.account().login();
		TestApp.await(() -> !told.isEmpty());
	}

	@Test
	public void loginSetsUserAndTellsGame() throws Exception {
		login();
		assertEquals("login null", told.get(0));
		UserInfo user = User.getInstance().getUserInfo();
		assertEquals(user.getUID(), SDKCenter.account().getAccountId());
		assertEquals(user.getToken(), SDKCenter.account().getSessionId());
		// User ids handed out by the channel are expected to start with ch.
		assertTrue(user.getUID().startsWith("ch"));
	}

	@Test
	public void loginAskedBeforeInitRunsOnceAfterIt() throws Exception {
		QuickAccount account = (QuickAccount) SDKCenter.account();
		// Forcing mHasInit false makes the two logins arrive as if init had not yet run; neither
		// may tell the game.
		Field hasInit = QuickAccount.class.getDeclaredField("mHasInit");
		hasInit.setAccessible(true);
		hasInit.set(account, false);
		int checks = server.received("/v2/users/checkLogin").size();
		account.login();
		account.login();
		TestApp.idle();
		assertTrue(told.isEmpty());

		// onCreate runs init, which must carry out the waiting login exactly once: one more
		// checkLogin post and one callback.
		account.onCreate(null, game);
		TestApp.await(() -> !told.isEmpty());
		// The sleep and idle give a duplicate login time to finish before counting, so a second
		// call would show up.
		Thread.sleep(300);
		TestApp.idle();
		assertEquals(checks + 1, server.received("/v2/users/checkLogin").size());
		assertEquals(1, told.size());
	}

	@Test
	public void refusalWithCode30001IsToastedAndGameNotTold() throws Exception {
		// Code 30001 is handled by a toast alone: the game gets no callback and no user is stored.
		// Another code, such as 30002, reaches onLoginFinished with the server's message and the
		// code in the error text.
		server.refuseLogins(30001, "account frozen");
		SDKCenter.account().login();
		TestApp.await(() -> "account frozen".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(told.isEmpty());
		assertNull(User.getInstance().getUserInfo());

		server.refuseLogins(30002, "server busy");
		login();
		assertEquals("login 登陆fail：server busycheckLogin=30002", told.get(0));
	}

	@Test
	public void channelTypeTheServerExpectsRewritesConfig() throws Exception {
		// The server asks for channel type 5. The config is re-read in a loop until it reports 5,
		// because the rewrite may land after login returns.
		server.expectChannelType("5", "ignore");
		login();
		Application app = RuntimeEnvironment.getApplication();
		TestApp.await(() -> {
			AppConfig.getInstance().init(app);
			return AppConfig.getInstance().getChannelType() == 5;
		});
		assertEquals("301", AppConfig.getInstance().getConfigValue("CpChannelId"));
	}

	@Test
	public void logoutClearsUserAndTellsGame() throws Exception {
		login();
		told.clear();
		SDKCenter.account().logout();
		assertNull(User.getInstance().getUserInfo());
		// Logout takes effect before it returns: the user is already cleared and the game told,
		// with LogoutAuto as the source.
		assertEquals("logout " + AccountSDK.LogoutAuto, told.get(0));
	}

	@Test
	public void switchAccountSetsNewUser() throws Exception {
		login();
		String first = User.getInstance().getUserInfo().getUID();
		told.clear();
		assertTrue(Extend.getInstance().isFunctionSupported(FuncType.SWITCH_ACCOUNT));
		// Switching goes through the channel's Extend function. The game hears a logout, a new
		// user replaces the old one, and the activity must stay open.
		Extend.getInstance().callFunction(game, FuncType.SWITCH_ACCOUNT);
		TestApp.await(() -> !told.isEmpty());
		String second = User.getInstance().getUserInfo().getUID();
		assertNotEquals(first, second);
		assertEquals(second, SDKCenter.account().getAccountId());
		assertEquals("logout " + AccountSDK.LogoutAuto, told.get(0));
		assertFalse(game.isFinishing());
	}
}
