package com.evvofen.dagor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.evvofen.modernconflict.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SurfaceTest {

	@Test
	public void theFirstLandscapeSurfaceInitsTheEngineAndFramesRunItsMainLoop() throws Exception {
		File data = Games.installedData();
		Host host = Host.launch();

		// A portrait surface sets promo mode only; the engine is not set up, and the loading
		// splash stays.
		host.surface(800, 1280);
		host.frames(1);
		assertEquals(Arrays.asList("EnablePromo true"), Host.engine());
		assertEquals(View.VISIBLE, host.app.findViewById(R.id.loading).getVisibility());

		host.surface(1280, 800);
		host.frames(2);
		// Init gets the data directory plus a slash as its root and the pak name; each frame gives
		// one MainLoop.
		assertEquals(Arrays.asList("EnablePromo true", "Init " + data + "/ ModernConflict.7z", "GetMainWindow",
				"MainLoop", "MainLoop"), Host.engine());
		assertEquals(View.GONE, host.app.findViewById(R.id.loading).getVisibility());
		assertEquals(1280, host.app.m_view.GetSurfaceWidth());
	}

	@Test
	public void theEndOfTheMainLoopOrAnEngineErrorClosesTheGame() throws Exception {
		Host host = Games.started();
		// A nonzero MainLoop result makes the next frame finish the activity.
		ShadowDagor.exitCode = 1;
		host.frames(1);
		assertTrue(host.app.isFinishing());

		host = Games.started();
		host.onGLThread(() -> Dagor.Error("out of memory"));
		assertEquals("out of memory", ShadowToast.getTextOfLatestToast());
		// An engine error only shows its message; the activity finishes at the next frame.
		assertFalse(host.app.isFinishing());
		host.frames(1);
		assertTrue(host.app.isFinishing());
	}

	@Test
	public void leavingAndComingBackReinitializesTheEngine() throws Exception {
		Host host = Games.started();
		host.leave();
		assertTrue(Host.engine().contains("PauseGame"));

		// Clears the logs so the engine and host logs start at coming back.
		ShadowLog.clear();
		host.comeBack(1280, 800);
		host.frames(1);
		// Coming back reinitializes the engine without a new Init.
		assertEquals(Arrays.asList("ReInit", "MainLoop"), Host.engine());
		assertEquals(Arrays.asList("come back", "surface 1280x800", "loading splash shown", "loading splash hidden"),
				Host.logs(Host.TAG).subList(0, 4));
	}
}
