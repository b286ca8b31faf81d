/*
 * Shared harness for the Robolectric tests. It owns one ApiServer per JVM, launches the app from
 * SplashActivity to the game activity, logs in, and steps the main looper. startGame must run
 * before login, since login acts on the SDKs the launch registers. The SDK classes keep their
 * state in static fields, so reset puts those fields back by reflection after every test, letting
 * each test start as a new process would; the server keeps running and only its per-test settings
 * are cleared.
 */
package com.mivevo.npc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.lib.scx.local_push.PushService;
import com.pelvotia.lib.AccountSDK;
import com.pelvotia.lib.SDKCenter;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import standin.ApiServer;

/**
 * Starts the app as the phone would, against the stand-in server, from a clean state.
 */
public final class TestApp {
	/**
	 * Fixed port; the server is built on it once and reused by every test in the JVM.
	 */
	public static final int PORT = 18765;
	private static ApiServer server;
	/** The PushService Android binds LocalPush to, set by startGame. */
	public static PushService pushService;

	/** The stand-in server the shipped config points at, one a JVM. */
	public static synchronized ApiServer server() throws Exception {
		if (server == null) {
			Application app = RuntimeEnvironment.getApplication();
			// The server is given the app's npc_quick_key string resource.
			server = new ApiServer(PORT, app.getString(R.string.npc_quick_key));
		}
		return server;
	}

	/**
	 * Launcher to game: the splash runs its images, then the game activity it starts is created,
	 * with Android's binding to the project's PushService.
	 */
	public static ActivityController<UnityPlayerNativeActivity> startGame() throws Exception {
		server();
		Application app = RuntimeEnvironment.getApplication();
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Five seconds of looper time lets the splash's delayed steps run, so it starts the next
		// activity and finishes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(UnityPlayerNativeActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());

		// The service is created and its binder is registered with the shadow application, so a
		// bindService for PushService returns this instance, which tests reach through
		// pushService.
		PushService service = pushService = Robolectric.setupService(PushService.class);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PushService.class),
				service.onBind(new Intent(app, PushService.class)));
		// The game is built from the intent the splash started, so it gets whatever the splash put
		// in it.
		ActivityController<UnityPlayerNativeActivity> game = Robolectric.buildActivity(UnityPlayerNativeActivity.class, next)
				.setup();
		// Runs what the launch queued on the main thread before the caller asserts.
		idle();
		return game;
	}

	/** Logs the channel's account in and waits until the game is told. */
	public static void login() throws Exception {
		final List<String> told = new ArrayList<String>();
		// This replaces any listener already set, so a test that needs its own listener must set
		// it after calling login.
		SDKCenter.account().setListener(new AccountSDK.Listener() {
			public void onLoginFinished(String error) {
				told.add(error);
			}

			public void onLoginCancel() {
			}

			public void onLogout(int from) {
			}
		});
		SDKCenter.account().login();
		await(() -> !told.isEmpty());
	}

	/** Runs what is due on the main thread. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main thread until the condition holds, for at most 10 s. */
	public static void await(Callable<Boolean> condition) throws Exception {
		// Polls every 20 ms with a real sleep, idling the looper between checks so results posted
		// from other threads get run; it fails with an AssertionError once 10 s of clock time have
		// passed.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(20);
			idle();
		}
	}

	/**
	 * Forgets the singletons an earlier test of this JVM left, as a new process would, and the
	 * server's settings.
	 */
	public static void reset() throws Exception {
		// Server settings are cleared only once a server exists; the values passed turn off login
		// refusal, the expected channel type and the server list.
		if (server != null) {
			server.refuseLogins(0, "");
			server.expectChannelType(null, "");
			server.setServerList(null);
		}
		set(com.pelvotia.lib.SDKCenter.class, "s_account", null);
		set(com.pelvotia.lib.SDKCenter.class, "s_purchase", null);
		set(com.pelvotia.lib.SDKCenter.class, "s_push", null);
		set(com.pelvotia.lib.SDKCenter.class, "s_gameAnalysis", new HashMap<Object, Object>());
		set(com.pelvotia.lib.SDKCenter.class, "s_bugReport", new HashMap<Object, Object>());
		set(com.pelvotia.lib.LibMain.class, "sIsInit", false);
		set(com.pelvotia.lib.LibMain.class, "sIsForUnity", false);
		set(com.selvivio.Sdk.class, "instance", null);
		set(com.selvivio.Sdk.class, "globalReceiver", null);
		set(com.selvivio.Platform.class, "instance", null);
		set(com.selvivio.User.class, "instance", null);
		set(com.selvivio.Extend.class, "instance", null);
		set(com.selvivio.Payment.class, "instance", null);
		set(com.selvivio.net.Connect.class, "instance", null);
		set(com.selvivio.plugin.PluginManager.class, "instance", null);
		set(com.selvivio.utility.AppConfig.class, "instance", null);
		set(com.selvivio.utility.AdapterProvider.class, "factory", null);
		set(com.selvivio.utility.UserCacheUtils.class, "instance", null);
		set(com.selvivio.config.GlobalConfig.class, "expectedChannelType", null);
		set(com.selvivio.config.GlobalConfig.class, "tips", "");
		set(com.selvivio.apiadapter.channel.AdapterFactory.class, "paid", false);
	}

	/**
	 * Writes a static field by name after making it accessible; a renamed field throws
	 * NoSuchFieldException and stops the reset.
	 */
	private static void set(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}
}
