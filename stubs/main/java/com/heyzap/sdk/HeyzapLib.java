package com.heyzap.sdk;

import android.content.Context;
import android.util.Log;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/*
 * Stand-in for Heyzap's achievements and leaderboards SDK, a sign-in service that is not rebuilt
 * here. It keeps what it is sent and logs it, and what its screens would show, under the tag
 * "Heyzap".
 */
public class HeyzapLib {
	private static final String TAG = "Heyzap";

	/** The unlocked achievements, each once. */
	private static final Set<String> achievements = new LinkedHashSet<String>();
	/** The best score on each leaderboard. */
	private static final Map<String, Integer> scores = new TreeMap<String, Integer>();

	public static synchronized void unlockAchievements(Context context, List<String> ids) {
		achievements.addAll(ids);
		Log.i(TAG, "unlocked " + ids);
	}

	public static synchronized void submitScore(Context context, String leaderboardId, int score) {
		Integer best = scores.get(leaderboardId);
		if (best == null || score > best)
			scores.put(leaderboardId, score);
		Log.i(TAG, "score " + score + " on " + leaderboardId);
	}

	public static synchronized void showAchievements(Context context) {
		Log.i(TAG, "achievements screen: " + achievements);
	}

	public static synchronized void showLeaderboards(Context context) {
		Log.i(TAG, "leaderboards screen: " + scores);
	}

	public static synchronized void showDashboard(Context context) {
		Log.i(TAG, "dashboard: achievements " + achievements + ", best scores " + scores);
	}
}
