/*
 * Checks that SplashActivity, after five seconds of main-looper time, starts the game with the
 * action "game.intent.action.qk.MAIN" and finishes itself, and that the action resolves to
 * UnityPlayerNativeActivity. After TestApp.startGame, Extend must report channel type 3 and give
 * config values, with "" for unknown keys. showToolbar must also log nothing starting with
 * "function" under the "Channel" tag.
 */
package com.selvivio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.mivevo.npc.TestApp;
import com.mivevo.npc.UnityPlayerNativeActivity;
import com.pelvotia.lib.SDKCenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

/** The SDK's default splash, and the channel's functions and config. */
@RunWith(RobolectricTestRunner.class)
public class ChannelTest {

	@Test
	public void defaultSplashStartsGameThroughMainAction() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// idleFor runs only messages due within five seconds, so the splash must post its start
		// within that window.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals("game.intent.action.qk.MAIN", next.getAction());
		assertEquals(UnityPlayerNativeActivity.class.getName(),
				splash.getPackageManager().resolveActivity(next, 0).activityInfo.name);
		assertTrue(splash.isFinishing());
	}

	@Test
	public void channelFunctionsAndConfig() throws Exception {
		TestApp.startGame();
		assertEquals(3, Extend.getInstance().getChannelType());
		assertEquals("local", Extend.getInstance().getExtrasConfig("CpChannelName"));
		assertEquals("", Extend.getInstance().getExtrasConfig("NoSuchItem"));

		SDKCenter.account().showToolbar(true);
		assertTrue(ShadowLog.getLogsForTag("Channel").stream().noneMatch(item -> item.msg.startsWith("function")));
	}
}
