/*
 * Posting only queues achievements, each commit sends and empties the queue, and a score appears
 * on the leaderboards screen shown right after it.
 */
package com.evvofen.dagor;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** Achievements and scores, sent to Heyzap through JNIProxy on the GL thread. */
@RunWith(RobolectricTestRunner.class)
public class HeyzapTest {

	@Test
	public void postedAchievementsReachHeyzapTogetherAtTheCommit() throws Exception {
		Host host = Games.started();
		host.onGLThread(() -> {
			JNIProxy.PostAchievement("first_win");
			JNIProxy.PostAchievement("tank_ace");
		});
		assertEquals(Arrays.asList(), Host.logs("Heyzap"));

		host.onGLThread(() -> {
			JNIProxy.CommitAchievements();
			JNIProxy.CommitAchievements();
		});
		// The second commit finds the queue already cleared and sends an empty list.
		assertEquals(Arrays.asList("unlocked [first_win, tank_ace]", "unlocked []"), Host.logs("Heyzap"));
	}

	@Test
	public void aScoreReachesItsLeaderboard() throws Exception {
		Host host = Games.started();
		host.onGLThread(() -> {
			JNIProxy.PostScore("campaign", 1200);
			JNIProxy.ShowHeyzapLeaderboards();
		});
		assertEquals(Arrays.asList("score 1200 on campaign", "leaderboards screen: {campaign=1200}"), Host.logs("Heyzap"));
	}
}
