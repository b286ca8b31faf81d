/*
 * Robolectric tests that LibMain.init fills the Device singleton from the package, the display
 * metrics and the seeded Android ID, and that Device.openURL starts an ACTION_VIEW intent for the
 * URL. They also check that LibMain's lifecycle hooks add the Connectivity receiver once, in
 * onCreate, and remove it only in onDestroy. setUp calls TestApp.reset() and seeds the ID before
 * init. tearDown calls onDestroy again, so a receiver a test leaves behind does not carry into the
 * next test, and a repeated destroy is exercised every time.
 */
package com.pelvotia.lib;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.mivevo.npc.TestApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

/** LibMain's non-engine start fills Device, opens URLs, and ties Connectivity to the lifecycle. */
@RunWith(RobolectricTestRunner.class)
public class DeviceTest {
	private Application app;
	private Activity activity;

	@Before
	public void setUp() throws Exception {
		TestApp.reset();
		app = RuntimeEnvironment.getApplication();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The ID is written before LibMain.init, so the uniqueIdentifier that Device reports
		// afterwards is this value.
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "5e1f0a9c");
		LibMain.init(null, activity);
	}

	@After
	public void tearDown() {
		LibMain.onDestroy(activity);
	}

	/**
	 * Matches registered receivers by identity with the Connectivity singleton, so other receivers
	 * the app registers are not counted; 1 means registered once, and 2 would mean registered
	 * twice.
	 */
	private int connectivityReceivers() {
		int count = 0;
		for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
			if (wrapper.broadcastReceiver == Connectivity.getInstance())
				count++;
		}
		return count;
	}

	@Test
	public void initFillsDeviceOpenURLStartsBrowserAndReceiverFollowsCreateDestroy() {
		Device device = Device.getInstance();
		DisplayMetrics screen = activity.getResources().getDisplayMetrics();
		assertEquals("com.mivevo.npc", device.bundleIdentifier());
		assertEquals("1.0", device.bundleVersion());
		assertEquals(screen.widthPixels, device.screenWidth());
		assertEquals(screen.heightPixels, device.screenHeight());
		assertEquals("5e1f0a9c", device.uniqueIdentifier());

		LibMain.onCreate(null, activity);
		assertEquals(1, connectivityReceivers());

		// The phone has a browser, but not the stock one.
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "org.example.browser";
		browser.activityInfo.name = "org.example.browser.Main";
		Uri news = Uri.parse("https://example.com/news");
		// The resolve info is added for exactly this action and URI, and checkActivities(true)
		// makes startActivity throw when nothing resolves, so a started intent proves it matched
		// this browser.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, news), browser);
		shadowOf(app).checkActivities(true);
		device.openURL("https://example.com/news");
		// Idling the main looper runs anything openURL posted there before the started intent is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals(news, started.getData());

		LibMain.onDestroy(activity);
		assertEquals(0, connectivityReceivers());
	}

	@Test
	public void receiverIsRegisteredOnceThroughTheLifecycleAndRemovedOnlyOnDestroy() {
		LibMain.onCreate(null, activity);
		LibMain.onStart(activity);
		LibMain.onResume(activity);
		LibMain.onPause(activity);
		LibMain.onStop(activity);
		assertEquals(1, connectivityReceivers());
		LibMain.onRestart(activity);
		assertEquals(1, connectivityReceivers());
		LibMain.onDestroy(activity);
		// The second onDestroy must not fail or leave a receiver behind; the count stays 0.
		LibMain.onDestroy(activity);
		assertEquals(0, connectivityReceivers());
	}
}
