/*
 * Checks that a GameVoice made with the no-argument constructor is the default one and answers as
 * unavailable: -1 from joining a room and from recording, and false for any success check.
 */
package com.pelvotia.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The default voice SDK answers that voice is unavailable. */
@RunWith(RobolectricTestRunner.class)
public class GameVoiceTest {

	@Test
	public void defaultVoiceIsUnavailable() {
		GameVoice voice = new GameVoice();
		assertTrue(voice.isDefault());
		assertEquals(-1, voice.joinTeamRoom("team", GameVoice.GvmAudience));
		assertEquals(-1, voice.startRecording("/tmp/v"));
		assertFalse(voice.isVoiceSuccess(3));
	}
}
