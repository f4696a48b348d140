package com.tapjoy;

import android.content.Context;
import android.util.Log;

/*
 * Stand-in for Tapjoy's offers SDK, an ad service that is not rebuilt here. It keeps the player's
 * points for the app it connected, answers the points query through the notifier and logs the
 * rest under the tag "Tapjoy". No offer is fetched or shown.
 */
public class TapjoyConnect {
	private static final String TAG = "Tapjoy";
	private static final String CURRENCY = "Tap Points";

	private static TapjoyConnect instance;

	private final String appId;
	private TapjoyEarnedPointsNotifier earnedPointsNotifier;
	private int points;

	private TapjoyConnect(String appId) {
		this.appId = appId;
	}

	public static void requestTapjoyConnect(Context context, String appId, String secretKey) {
		instance = new TapjoyConnect(appId);
		Log.i(TAG, "connect " + appId + " for " + context.getPackageName());
	}

	public static TapjoyConnect getTapjoyConnectInstance() {
		return instance;
	}

	public void setEarnedPointsNotifier(TapjoyEarnedPointsNotifier notifier) {
		earnedPointsNotifier = notifier;
	}

	public void showOffers() {
		Log.i(TAG, "offer wall shown for " + appId);
	}

	public void enableBannerAdAutoRefresh(boolean enable) {
		Log.i(TAG, "banner auto refresh " + (enable ? "on" : "off"));
	}

	public void getTapPoints(TapjoyNotifier notifier) {
		notifier.getUpdatePoints(CURRENCY, points);
	}

	/**
	 * What Tapjoy's server does when the player completes an offer of the wall: the points are
	 * added and the earned-points notifier is told.
	 */
	public void earnTapPoints(int amount) {
		points += amount;
		Log.i(TAG, "earned " + amount + ", total " + points);
		if (earnedPointsNotifier != null)
			earnedPointsNotifier.earnedTapPoints(amount);
	}
}
