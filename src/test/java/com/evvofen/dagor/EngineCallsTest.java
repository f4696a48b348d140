/*
 * Drives MainApp through JNIProxy on the GL thread, as the engine would, on a game that
 * Games.started has installed and given a 1280 by 800 surface. Effects are checked through
 * Robolectric shadows of Android services, through logs read by Host.logs, through engine calls
 * listed by Host.engine, and through reflection into private fields of Audio and Sound. Each test
 * covers one area: sound, music, keyboard, device answers, saved ints, Flurry stats, the banner,
 * or Tapjoy offers.
 */
package com.evvofen.dagor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;

import com.evvofen.modernconflict.R;
import com.tapjoy.TapjoyConnect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.Map;

/** The engine's calls through JNIProxy, made on the GL thread as the engine makes them. */
@RunWith(RobolectricTestRunner.class)
public class EngineCallsTest {

	private static ShadowSoundPool soundPool() {
		// The pool is a static field of Sound, so it is read by reflection and wrapped in its
		// shadow to inspect each playback.
		return shadowOf((SoundPool) ReflectionHelpers.getStaticField(Sound.class, "m_soundPool"));
	}

	@Test
	public void soundsAreLoadedOnceAndPlayedAtTheStreamVolume() throws Exception {
		Host host = Games.started();
		File sounds = new File(host.app.GetRootPath(), "sounds");
		// .nomedia sits among the sounds but is not one, so the preload is expected to cache one
		// entry fewer than the directory lists.
		new File(sounds, ".nomedia").createNewFile();
		String sound = host.app.GetRootPath() + "/sounds/bonus.ogg";
		AudioManager audio = (AudioManager) host.app.getSystemService(Context.AUDIO_SERVICE);
		// Sets a third of the maximum index, rounded down by integer division. level is the
		// fraction that results; for example, 5 of 15 gives 1/3.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 3, 0);
		float level = audio.getStreamVolume(AudioManager.STREAM_MUSIC) / (float) audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

		host.onGLThread(() -> JNIProxy.PreloadAllSounds());
		Map<?, ?> loaded = ReflectionHelpers.getField(((MainApp) host.app).m_audio, "m_soundCache");
		assertEquals(sounds.list().length - 1, loaded.size());
		// LoadSound after the preload returns the id already in the cache.
		int id = host.onGLThread(() -> JNIProxy.LoadSound("sounds/bonus.ogg"));
		assertEquals(loaded.get("sounds/bonus.ogg"), id);

		int stream = host.onGLThread(() -> JNIProxy.PlaySound(id, false, 0.6f));
		assertNotEquals(0, stream);
		// Playback volume is the requested volume times the stream level; for example, 0.6 at
		// level 1/3 gives 0.2.
		assertEquals(0.6f * level, soundPool().getPathPlaybacks(sound).get(0).leftVolume, 0.0001f);
		// Loop 0 plays once; the looping test below expects -1.
		assertEquals(0, soundPool().getPathPlaybacks(sound).get(0).loop);
		host.onGLThread(() -> JNIProxy.PlaySound(id, false, 0));
		assertEquals(0f, soundPool().getPathPlaybacks(sound).get(1).leftVolume, 0f);

		// An id that was never loaded plays nothing and returns -1.
		assertEquals(-1, (int) host.onGLThread(() -> JNIProxy.PlaySound(9999, false, 1)));
	}

	@Test
	public void aLoopingSoundLoopsUntilItIsStopped() throws Exception {
		Host host = Games.started();
		int id = host.onGLThread(() -> JNIProxy.LoadSound("sounds/tank_move.ogg"));
		host.onGLThread(() -> JNIProxy.PlaySound(id, true, 1));
		assertEquals(-1, soundPool().getPathPlaybacks(host.app.GetRootPath() + "/sounds/tank_move.ogg").get(0).loop);
	}

	@Test
	public void musicPlaysOneTrackAndTheSameTrackIsNotRestarted() throws Exception {
		Host host = Games.started();
		Map<String, MediaPlayer> players = ReflectionHelpers.getField(((MainApp) host.app).m_audio, "m_musicPlayers");

		host.onGLThread(() -> JNIProxy.PlayMusic("music/menu_theme.ogg", 1));
		MediaPlayer menu = players.get("music/menu_theme.ogg");
		assertTrue(menu.isPlaying());
		// The same track requested again 300 ms later keeps its player and position instead of
		// restarting.
		ShadowSystemClock.advanceBy(Duration.ofMillis(300));
		host.onGLThread(() -> JNIProxy.PlayMusic("music/menu_theme.ogg", 1));
		assertSame(menu, players.get("music/menu_theme.ogg"));
		assertTrue(menu.getCurrentPosition() >= 300);

		host.onGLThread(() -> {
			JNIProxy.PlayMusic("music/win_theme.ogg", 1);
			JNIProxy.SetMusicVolume("music/win_theme.ogg", 0);
		});
		// Starting a second track stops the first, and the volume of 0 applies to the new one.
		assertFalse(menu.isPlaying());
		assertTrue(players.get("music/win_theme.ogg").isPlaying());
		assertEquals(0f, shadowOf(players.get("music/win_theme.ogg")).getLeftVolume(), 0f);

		// leave pauses the playing track, and comeBack with the same surface resumes it.
		host.leave();
		assertFalse(players.get("music/win_theme.ogg").isPlaying());
		host.comeBack(1280, 800);
		assertTrue(players.get("music/win_theme.ogg").isPlaying());

		// Once the players are released, a resume has none to start.
		((MainApp) host.app).m_audio.Release();
		host.leave();
		host.comeBack(1280, 800);
		assertTrue(players.isEmpty());
	}

	@Test
	public void theKeyboardEditsTheHiddenBox() throws Exception {
		Host host = Games.started();
		InputMethodManager keyboard = (InputMethodManager) host.app.getSystemService(Context.INPUT_METHOD_SERVICE);

		host.onGLThread(() -> JNIProxy.ShowKeyboard("Player"));
		assertEquals(View.VISIBLE, host.app.m_editBox.getVisibility());
		assertTrue(shadowOf(keyboard).isSoftInputVisible());
		host.app.m_editBox.append(" 2");
		assertEquals("Player 2", host.onGLThread(() -> JNIProxy.GetKeyboardText()));

		host.onGLThread(() -> JNIProxy.HideKeyboard());
		assertEquals(View.GONE, host.app.m_editBox.getVisibility());
		assertFalse(shadowOf(keyboard).isSoftInputVisible());
	}

	@Test
	public void theDeviceAnswersTheEngine() throws Exception {
		Host host = Games.started();
		// A fixed ANDROID_ID gives GetUDID a known answer.
		Settings.Secure.putString(host.app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");

		assertEquals(1280, (int) host.onGLThread(() -> JNIProxy.GetDisplayWidth()));
		assertEquals(800, (int) host.onGLThread(() -> JNIProxy.GetDisplayHeight()));
		assertFalse(host.onGLThread(() -> JNIProxy.IsAndroidHD()));
		assertEquals("en", host.onGLThread(() -> JNIProxy.GetLocale()));
		assertEquals("9774d56d682e549c", host.onGLThread(() -> JNIProxy.GetUDID()));
		assertTrue(host.onGLThread(() -> JNIProxy.IsNetworkConnected()));
		// With no active network, the same call answers false.
		shadowOf((ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertFalse(host.onGLThread(() -> JNIProxy.IsNetworkConnected()));

		host.onGLThread(() -> {
			JNIProxy.OpenURL("https://example.com/news");
			JNIProxy.Vibration(200);
		});
		Intent view = shadowOf(host.app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("https://example.com/news", view.getDataString());
		assertEquals(200, shadowOf((android.os.Vibrator) host.app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
	}

	@Test
	public void aSavedIntComesBackOnlyWithItsKey() throws Exception {
		Games.started();
		String saved = JNIProxy.PutInt(150000, 77);
		// The saved text must not show the number in plain digits, and key 78 must not decode what
		// key 77 saved. The -3 case checks that a negative value round-trips through unsigned hex.
		assertFalse(saved.contains("150000"));
		assertEquals(150000, JNIProxy.GetInt(saved, 77));
		assertNotEquals(150000, JNIProxy.GetInt(saved, 78));
		assertEquals(-3, JNIProxy.GetInt(JNIProxy.PutInt(-3, 0), 0));
	}

	@Test
	public void statsReachFlurryInTheSessionThatARestartWithinAMinuteContinues() throws Exception {
		Host host = Games.started();
		host.onGLThread(() -> {
			JNIProxy.OnStartGame();
			JNIProxy.LogStatEvent("Tutorial");
			JNIProxy.LogStatTimedEvent("Level1", true);
			JNIProxy.LogStatTimedEvent("Level1", false);
			JNIProxy.LogStatParamsBegin();
			JNIProxy.LogStatParamsAdd("level", "1");
			JNIProxy.LogStatParamsEnd("Win");
		});
		assertEquals(Arrays.asList("event StartGame", "event Tutorial", "event Level1 (timed)", "event Level1 (ended)",
				"event Win {level=1}"), Host.logs("Flurry").subList(2, 7));

		ShadowLog.clear();
		host.leave();
		// A comeBack 59 s after leaving continues session 1. After 61 s, session 2 starts. Each
		// leave logs the session's events.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(59));
		host.comeBack(1280, 800);
		host.leave();
		ShadowSystemClock.advanceBy(Duration.ofSeconds(61));
		host.comeBack(1280, 800);
		assertEquals(Arrays.asList("end session 1, events [StartGame, Tutorial, Level1 (timed), Level1 (ended), Win {level=1}]",
				"continue session 1", "end session 1, events [StartGame, Tutorial, Level1 (timed), Level1 (ended), Win {level=1}]",
				"start session 2"), Host.logs("Flurry"));
	}

	@Test
	public void theBannerIsRequestedShownAtEachPositionAndHidden() throws Exception {
		Host host = Games.started();
		View banner = host.app.m_adView;
		View admob = host.app.findViewById(R.id.admobLayout);
		// The expected layout rule for each entry of positions; 7 is out of range and falls back
		// to the top.
		int[] rules = { RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.CENTER_VERTICAL, RelativeLayout.ALIGN_PARENT_BOTTOM,
				RelativeLayout.ALIGN_PARENT_TOP };
		int[] positions = { 0, 1, 2, 7 };

		host.onGLThread(() -> JNIProxy.AdRequest());
		assertTrue(Host.logs("AdMob").get(1).startsWith("request 2 "));
		for (int i = 0; i < positions.length; i++) {
			int position = positions[i];
			host.onGLThread(() -> JNIProxy.ShowAds(position));
			int[] set = ((RelativeLayout.LayoutParams) admob.getLayoutParams()).getRules();
			assertEquals("position " + position, RelativeLayout.TRUE, set[rules[i]]);
			assertEquals(RelativeLayout.TRUE, set[RelativeLayout.CENTER_HORIZONTAL]);
			assertEquals(View.VISIBLE, banner.getVisibility());
		}
		host.onGLThread(() -> JNIProxy.HideAds());
		assertEquals(View.GONE, banner.getVisibility());
	}

	@Test
	public void offersOpenTapjoyAndEarnedPointsReachTheEngine() throws Exception {
		// The debug key file is created in the installed data before launch, and this launch gets
		// no surface.
		new File(Games.installedData(), "debug").createNewFile();
		Host host = Host.launch();
		host.onGLThread(() -> JNIProxy.MoreGames());
		assertTrue(Host.logs("Tapjoy").contains("offer wall shown for YOUR_TAPJOY_APP_ID"));

		TapjoyConnect.getTapjoyConnectInstance().earnTapPoints(500);
		// Points earned through Tapjoy reach the engine as AddMoney with the same amount.
		assertTrue(Host.engine().contains("AddMoney 500"));

		host.leave();
		host.comeBack(1280, 800);
		// After a leave and comeBack, the point total is logged.
		assertTrue(Host.logs("dagor-Android").contains("pointTotal: 500"));
	}
}
