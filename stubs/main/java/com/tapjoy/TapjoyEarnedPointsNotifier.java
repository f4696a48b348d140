package com.tapjoy;

/*
 * Stand-in for a callback of Tapjoy's offers SDK (see TapjoyConnect).
 */
public interface TapjoyEarnedPointsNotifier {
	void earnedTapPoints(int amount);
}
