/*
 * Drives the push SDK's localPush and cancelPush from a running game. It then moves Robolectric's
 * clock and calls the PushService heartbeat by hand, and reads back what the shadow
 * NotificationManager holds. Each test starts the game fresh through TestApp.startGame, which also
 * binds and stores the PushService; TestApp.reset clears the SDK singletons afterwards. Order
 * inside a test matters: pushes are scheduled in the foreground, the activity is paused and
 * stopped to put the game in the background, and only then does the heartbeat run.
 */
package com.lib.scx.local_push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.mivevo.npc.TestApp;
import com.mivevo.npc.UnityPlayerNativeActivity;
import com.pelvotia.lib.PushSDK;
import com.pelvotia.lib.SDKCenter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Timer pushes the game asks for reach the phone while the game is in the background. The
 * package is instrumented so that its System.currentTimeMillis follows Robolectric's clock.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.lib.scx.local_push")
public class LocalPushTest {
	private ActivityController<UnityPlayerNativeActivity> game;
	private PushSDK push;

	@Before
	public void start() throws Exception {
		game = TestApp.startGame();
		push = SDKCenter.push();
	}

	@After
	public void reset() throws Exception {
		TestApp.reset();
	}

	/** The clock moves on and the service's heartbeat checks its pushes. */
	private void checkAfter(int seconds) {
		// advanceBy moves only the shadow clock, which the instrumented package reads through
		// System.currentTimeMillis; nothing is checked until checkPushItem runs.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(seconds));
		TestApp.pushService.checkPushItem();
	}

	/** The notifications posted with a message. */
	private List<Notification> posted() {
		Application app = RuntimeEnvironment.getApplication();
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> list = new ArrayList<Notification>();
		for (Notification notification : shadowOf(manager).getAllNotifications()) {
			// Notifications without EXTRA_TEXT are skipped, so only pushes that carry a message
			// are counted.
			if (notification.extras.getCharSequence(Notification.EXTRA_TEXT) != null)
				list.add(notification);
		}
		return list;
	}

	@Test
	public void timerPushIsPostedInBackgroundWhenDue() throws Exception {
		// The third argument is the delay as text, here 60 seconds. At 30 s the push is not yet
		// due; after a further 31 s, 61 s have passed, so it must have been posted exactly once.
		push.localPush("daily", "Energy is full", "60", 1, 0);
		game.pause().stop();
		checkAfter(30);
		assertTrue(posted().isEmpty());

		checkAfter(31);
		assertEquals(1, posted().size());
		Notification notification = posted().get(0);
		assertEquals("Energy is full", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(RuntimeEnvironment.getApplication().getString(com.mivevo.npc.R.string.app_name),
				notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
	}

	@Test
	public void pushDueInForegroundIsDropped() throws Exception {
		push.localPush("daily", "Energy is full", "60", 1, 0);
		// The push falls due while the game is still in the foreground, and the later background
		// check must not post it: a push that falls due in the foreground is dropped, not held
		// back.
		checkAfter(61);
		game.pause().stop();
		TestApp.pushService.checkPushItem();
		assertTrue(posted().isEmpty());
	}

	@Test
	public void cancelledOrUntimedPushIsNotPosted() throws Exception {
		push.localPush("cancelled", "A", "60", 1, 0);
		// A delay that is not a number gives no time, so of the three pushes only "kept" may be
		// posted.
		push.localPush("untimed", "B", "soon", 1, 0);
		push.localPush("kept", "C", "60", 1, 0);
		push.cancelPush("cancelled");
		game.pause().stop();
		checkAfter(61);
		assertEquals(1, posted().size());
		assertEquals("C", posted().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}
}
