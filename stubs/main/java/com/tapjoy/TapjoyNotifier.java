package com.tapjoy;

/*
 * Stand-in for a callback of Tapjoy's offers SDK (see TapjoyConnect).
 */
public interface TapjoyNotifier {
	void getUpdatePoints(String currencyName, int pointTotal);
	void getUpdatePointsFailed(String error);
}
