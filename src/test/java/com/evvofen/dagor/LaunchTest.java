/*
 * Launches the game on simulated storage and checks the two ways to a running game, a fresh data
 * install or data already in place, as well as the exits for read-only or too-small storage. A
 * running game is recognized by its views and by the engine hearing only EnablePromo. An exit is
 * recognized by its dialog text, no view, no Tapjoy or Flurry activity, and no engine shutdown.
 */
package com.evvofen.dagor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.evvofen.modernconflict.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Test
	public void firstLaunchInstallsTheDataThenStartsTheGame() throws Exception {
		File data = new File(Host.storage(Environment.MEDIA_MOUNTED, 512), "ModernConflict");

		Host host = Host.launch();

		ProgressDialog install = (ProgressDialog) ShadowDialog.getLatestDialog();
		// The install dialog reaches 100 and is closed, and every data file matches the size of
		// its asset.
		assertEquals(100, install.getProgress());
		assertFalse(install.isShowing());
		for (String name : host.app.m_dataFiles)
			assertEquals(name, Files.size(Games.ASSETS.resolve(name)), new File(data, name).length());
		assertTrue(new File(data, "ModernConflict.7z").exists());
		assertGameSetUp(host);
	}

	@Test
	public void launchWithTheDataInPlaceSkipsTheInstall() throws Exception {
		Games.installedData();

		Host host = Host.launch();

		// No dialog appears at all when the data is already installed.
		assertNull(ShadowDialog.getLatestDialog());
		assertGameSetUp(host);
	}

	private static void assertGameSetUp(Host host) {
		FrameLayout surface = host.app.findViewById(R.id.mainLayout);
		// The Dagor view is the first child of the main layout, and the hidden edit box is
		// attached to a parent.
		assertTrue(surface.getChildAt(0) instanceof com.evvofen.dagor.View);
		assertEquals(View.GONE, host.app.m_editBox.getVisibility());
		assertNotNull(host.app.m_editBox.getParent());
		assertEquals(host.app.m_adView, ((FrameLayout) host.app.findViewById(R.id.admobLayout)).getChildAt(0));
		assertEquals(View.GONE, host.app.m_adView.getVisibility());
		// Setup sends the engine exactly this one call.
		assertEquals(Arrays.asList("EnablePromo true"), Host.engine());
	}

	@Test
	public void storageThatCannotTakeTheDataShowsTheExitMessageAndStartsNothing() throws Exception {
		Host.storage(Environment.MEDIA_MOUNTED_READ_ONLY, 512);
		assertExits("Unable to write game data. Unlock data storage on your device and try again.");

		Games.installedData();
		// 9 is below the 10 Mb the message asks for, and the launch fails even with the data
		// installed.
		Host.storage(Environment.MEDIA_MOUNTED, 9);
		assertExits("Not enough free disk space to copy data! You should free at least 10 Mb of disk space.");
	}

	private static void assertExits(String message) {
		Host host = Host.launch();

		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(message, shadowOf(exit).getMessage());
		// No view means RunGame never ran.
		assertNull(host.app.m_view);
		assertEquals(Collections.emptyList(), ShadowLog.getLogsForTag("Tapjoy"));
		assertEquals(Collections.emptyList(), ShadowLog.getLogsForTag("Flurry"));
		// The positive button finishes the activity once the main looper runs the click.
		exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(host.app.isFinishing());
		host.close();
		// Closing destroys the activity, but MainApp.onDestroy calls Dagor.Shutdown only when a
		// view exists, so the engine never hears it.
		assertFalse(Host.engine().contains("Shutdown"));
	}
}
