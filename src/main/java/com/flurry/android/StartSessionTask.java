/*
 * Holds an agent, context and flag for a later a() call, which runs access$2500 with the context
 * only while the agent's t field is false, then always access$2900 with context and flag.
 */
package com.flurry.android;

import android.content.Context;

/**
 * Task that hands the context and flag on to FlurryAgent.
 */
final class StartSessionTask extends an {
	private FlurryAgent agent;
	private Context context;
	private boolean flag;
	
	StartSessionTask(FlurryAgent agent, Context context, boolean flag) {
		super();
		this.agent = agent;
		this.context = context;
		this.flag = flag;
	}

	@Override
	public final void a() {
		if (!agent.t) {
			FlurryAgent.access$2500(agent, context);
		}
		FlurryAgent.access$2900(agent, context, flag);
	}
}
