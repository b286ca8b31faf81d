/*
 * Presses Back on the game activity and works the exit dialog it shows, recording what reaches
 * three exit plugin nodes and the finish of an added analysis SDK. Each plugin entry is the node
 * name plus its call arguments, so both order and arguments are checked. Confirming a normal exit
 * gives BEFORE_EXIT with the activity, AFTER_EXIT with no arguments, then finish on the analysis
 * SDKs. With the switch flag set, the exit goes to the channel exit node instead and the game
 * stays open.
 */
package com.mivevo.npc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;

import com.pelvotia.lib.GameAnalysisSDK;
import com.pelvotia.lib.SDKCenter;
import com.selvivio.plugin.IPlugin;
import com.selvivio.plugin.PluginManager;
import com.selvivio.plugin.PluginNode;
import com.selvivio.utility.UserCacheUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Back on the game asks to exit; confirming ends the game. */
@RunWith(RobolectricTestRunner.class)
public class ExitTest {
	private final List<String> seen = new ArrayList<String>();
	private UnityPlayerNativeActivity game;

	@Before
	public void start() throws Exception {
		game = TestApp.startGame().get();
		// node is final per iteration, so each anonymous plugin records its own node.
		for (final PluginNode node : new PluginNode[] { PluginNode.BEFORE_EXIT, PluginNode.BEFORE_CHANNEL_EXIT,
				PluginNode.AFTER_EXIT }) {
			PluginManager.getInstance().registerPlugin(node, new IPlugin() {
				public void callPlugin(Object... objects) {
					seen.add(node + Arrays.toString(objects));
				}
			});
		}
		SDKCenter.addGameAnalysisSDK(new GameAnalysisSDK() {
			@Override
			public void finish(android.app.Activity activity) {
				seen.add("sdk finish");
			}
		});
	}

	@After
	public void reset() throws Exception {
		TestApp.reset();
	}

	private AlertDialog back() {
		game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The dialog shown by the key press is the latest one; the cast expects an
		// android.app.AlertDialog.
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	@Test
	public void confirmEndsGame() {
		back().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestApp.idle();
		assertTrue(game.isFinishing());
		assertEquals(PluginNode.BEFORE_EXIT + "[" + game + "]", seen.get(0));
		assertEquals(PluginNode.AFTER_EXIT + "[]", seen.get(1));
		assertEquals("sdk finish", seen.get(2));
		// A later AFTER_EXIT call must not reach the recorder again, so seen stays at three
		// entries.
		PluginManager.getInstance().callPlugin(PluginNode.AFTER_EXIT);
		assertEquals(3, seen.size());
	}

	@Test
	public void cancelKeepsGame() {
		AlertDialog dialog = back();
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		TestApp.idle();
		assertFalse(dialog.isShowing());
		assertFalse(game.isFinishing());
		assertTrue(seen.isEmpty());
	}

	@Test
	public void switchFlagSendsExitToPlugin() {
		// The cache flag and setSwitchToQuickGame together send the exit to BEFORE_CHANNEL_EXIT
		// with the switchToQkGameChannel argument, as the second of only two entries.
		UserCacheUtils.getInstance(game).writeFlag("1");
		com.selvivio.Sdk.getInstance().setSwitchToQuickGame();
		back().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestApp.idle();
		assertEquals(PluginNode.BEFORE_CHANNEL_EXIT + "[" + game + ", switchToQkGameChannel]", seen.get(1));
		assertEquals(2, seen.size());
		assertFalse(game.isFinishing());
	}
}
