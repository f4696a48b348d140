package com.flurry.android;

/*
 * Stand-in for a task of Flurry's analytics SDK (see FlurryAgent): work that the agent runs.
 */
abstract class an {
	public abstract void a();
}
