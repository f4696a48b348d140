package com.evvofen.dagor;

import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

/*
 * The start: launches the game under Robolectric with the stand-ins, on a 1280x800 landscape
 * screen, and plays the Android host's part, printing the app's, the stand-ins' and the host's
 * log. The game's server stand-in serves the market info. The developer key file "debug" turns
 * the app's debug log on.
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

		MarketServer server = MarketServer.start(RuntimeEnvironment.getApplication());
		Host host = Host.launch();
		host.surface(1280, 800);
		host.frames(3);
		host.key(KeyEvent.KEYCODE_A);
		host.twoFingers(100, 200, 600, 400, 30, 20);
		host.frames(1);

		// The engine's calls, as it makes them on the GL thread
		host.onGLThread(() -> {
			JNIProxy.OnStartGame();
			JNIProxy.PreloadAllSounds();
			int sound = JNIProxy.LoadSound("sounds/bonus.ogg");
			engine("LoadSound sounds/bonus.ogg: " + sound + ", PlaySound: stream " + JNIProxy.PlaySound(sound, false, 1));
			JNIProxy.PlayMusic("music/menu_theme.ogg", 1);
			engine("GetDisplayWidth x GetDisplayHeight: " + JNIProxy.GetDisplayWidth() + "x" + JNIProxy.GetDisplayHeight()
					+ ", IsAndroidHD: " + JNIProxy.IsAndroidHD() + ", GetLocale: " + JNIProxy.GetLocale()
					+ ", IsNetworkConnected: " + JNIProxy.IsNetworkConnected());
			String saved = JNIProxy.PutInt(150000, 77);
			engine("PutInt 150000: " + saved + ", GetInt: " + JNIProxy.GetInt(saved, 77));
			JNIProxy.ShowAds(2);
			JNIProxy.MoreGames();
			JNIProxy.PostAchievement("first_win");
			JNIProxy.PostAchievement("tank_ace");
			JNIProxy.CommitAchievements();
			JNIProxy.PostScore("campaign", 1200);
			JNIProxy.ShowHeyzapAchievements();
			JNIProxy.ShowHeyzapLeaderboards();
			JNIProxy.ShowHeyzapDashboard();
			engine("PurchaseContent mc_gold_pack_20k: " + JNIProxy.PurchaseContent("mc_gold_pack_20k", "player-1"));
			JNIProxy.UpdateMarketInfo();
		});
		while (Host.engine().stream().noneMatch(call -> call.startsWith("OnServerResponse")))
			Thread.sleep(10);
		host.onGLThread(() -> engine("GetMarketItemAmount and GetMarketItemPrice: mc_gold_pack_20k "
				+ JNIProxy.GetMarketItemAmount("mc_gold_pack_20k") + " for " + JNIProxy.GetMarketItemPrice("mc_gold_pack_20k")
				+ ", mc_gold_pack_100k " + JNIProxy.GetMarketItemAmount("mc_gold_pack_100k") + " for "
				+ JNIProxy.GetMarketItemPrice("mc_gold_pack_100k") + "; GetMarketMessage: " + JNIProxy.GetMarketMessage()
				+ "; GetMOTD: " + JNIProxy.GetMOTD(0)));
		host.leave();
		host.comeBack(1280, 800);
		host.frames(1);
		host.close();
		server.stop();
	}

	private static void engine(String call) {
		Log.i(Host.TAG, "engine's call " + call);
	}
}
