package com.flurry.android;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/*
 * Stand-in for Flurry's analytics SDK: the static calls the game makes and the members that
 * StartSessionTask uses. Nothing is sent anywhere: the sessions and their events are kept here, one
 * agent for each application, and logged under the tag "Flurry".
 */
public final class FlurryAgent {
	private static final String TAG = "Flurry";

	private static FlurryAgent agent;
	private static long continueSessionMillis = 10000;

	/** True once the agent is set up for its application. */
	boolean t;
	private final Context app;
	private String apiKey;
	/** SystemClock.elapsedRealtime() of the last onEndSession, or -1 before the first one. */
	private long endTime = -1;
	private int session;
	private final List<String> events = new ArrayList<String>();

	private FlurryAgent(Context app) {
		this.app = app;
	}

	public static void setContinueSessionMillis(long millis) {
		continueSessionMillis = millis;
	}

	public static synchronized void onStartSession(Context context, String apiKey) {
		if (agent == null || agent.app != context.getApplicationContext())
			agent = new FlurryAgent(context.getApplicationContext());
		agent.apiKey = apiKey;
		boolean continues = agent.endTime >= 0
				&& SystemClock.elapsedRealtime() - agent.endTime < continueSessionMillis;
		new StartSessionTask(agent, context, continues).a();
	}

	public static synchronized void onEndSession(Context context) {
		agent.endTime = SystemClock.elapsedRealtime();
		Log.i(TAG, "end session " + agent.session + ", events " + agent.events);
	}

	/** Sets the agent up for its application. */
	static void access$2500(FlurryAgent agent, Context context) {
		agent.t = true;
		Log.i(TAG, "set up for " + context.getPackageName() + " with key " + agent.apiKey);
	}

	/** Starts a new session, or continues the last one when continues is true. */
	static void access$2900(FlurryAgent agent, Context context, boolean continues) {
		if (!continues) {
			agent.session++;
			agent.events.clear();
		}
		Log.i(TAG, (continues ? "continue session " : "start session ") + agent.session);
	}

	public static void logEvent(String name) {
		keep(name);
	}

	public static void logEvent(String name, boolean timed) {
		keep(timed ? name + " (timed)" : name);
	}

	public static void logEvent(String name, Map<String, String> params) {
		keep(name + " " + params);
	}

	public static void endTimedEvent(String name) {
		keep(name + " (ended)");
	}

	private static synchronized void keep(String event) {
		if (agent == null)
			return;
		agent.events.add(event);
		Log.i(TAG, "event " + event);
	}
}
