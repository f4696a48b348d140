package com.evvofen.dagor;

import android.os.Environment;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

/*
 * The start: launches the game under Robolectric with the stand-ins, on a 1280x800 landscape
 * screen, and plays the Android host's part, printing the app's, the stand-ins' and the host's
 * log. The developer key file "debug" turns the app's debug log on.
 * Run it with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class Start {
	@Test
	public void start() throws Exception {
		ShadowLog.stream = System.out;
		File data = new File(Host.storage(Environment.MEDIA_MOUNTED, 512), "ModernConflict");
		data.mkdirs();
		new File(data, "debug").createNewFile();

		Host host = Host.launch();
		host.surface(1280, 800);
		host.frames(3);
		host.key(KeyEvent.KEYCODE_A);
		host.twoFingers(100, 200, 600, 400, 30, 20);
		host.frames(1);
		host.leave();
		host.comeBack(1280, 800);
		host.frames(1);
		host.close();
	}
}
