/*
 * Feeds key presses, a two-finger drag and a trackball roll into the game's View. After one frame
 * it reads the queued engine calls and checks each event's window, pointer, action and
 * coordinates.
 */
package com.evvofen.dagor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InputTest {

	@Test
	public void keysTouchesAndTheTrackballReachTheEngine() throws Exception {
		Host host = Games.started();
		ShadowLog.clear();

		host.key(KeyEvent.KEYCODE_A);
		host.key(KeyEvent.KEYCODE_DPAD_LEFT);
		// The back key must be consumed by the view, so dispatch returns true.
		assertTrue(host.app.m_view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		host.twoFingers(100, 200, 600, 400, 30, 20);
		host.trackball(2, -1);
		host.frames(1);

		List<String> engine = Host.engine();
		// The first two entries are one key press, state 1, followed by its release, state 0.
		assertEquals(Arrays.asList("QueueKeyEvent window=1 code=97 state=1", "QueueKeyEvent window=1 code=97 state=0",
				"QueueKeyEvent window=1 code=27 state=1"), engine.subList(0, 3));
		// A second finger's down and up reach the engine once each.
		assertEquals(Arrays.asList("QueueMotionEvent window=1 pointer=0 action=1 x=100.0 y=200.0 pressure=1.0",
				"QueueMotionEvent window=1 pointer=1 action=1 x=600.0 y=400.0 pressure=1.0",
				"QueueMotionEvent window=1 pointer=0 action=2 x=130.0 y=220.0 pressure=1.0",
				"QueueMotionEvent window=1 pointer=1 action=2 x=630.0 y=420.0 pressure=1.0",
				"QueueMotionEvent window=1 pointer=1 action=0 x=630.0 y=420.0 pressure=1.0",
				"QueueMotionEvent window=1 pointer=0 action=0 x=130.0 y=220.0 pressure=1.0"), engine.subList(3, 9));
		// The trackball roll keeps its sign, and the frame's MainLoop comes last.
		assertEquals(Arrays.asList("QueueTrackballEvent window=1 action=2 x=2.0 y=-1.0", "MainLoop"),
				engine.subList(engine.size() - 2, engine.size()));
	}

	@Test
	public void aMoveSendsEachFingerToTheEngine() throws Exception {
		Host host = Games.started();
		// Each finger moves by 30 and 20, so 100,200 becomes 130,220; actions appear as 1 for the
		// downs, 2 for the moves and 0 for the ups.
		host.twoFingers(100, 200, 600, 400, 30, 20);
		host.frames(1);

		List<String> engine = Host.engine();
		assertTrue(engine.contains("QueueMotionEvent window=1 pointer=0 action=2 x=130.0 y=220.0 pressure=1.0"));
		assertTrue(engine.contains("QueueMotionEvent window=1 pointer=1 action=2 x=630.0 y=420.0 pressure=1.0"));
	}
}
