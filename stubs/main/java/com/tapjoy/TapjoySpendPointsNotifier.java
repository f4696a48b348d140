package com.tapjoy;

/*
 * Stand-in for a callback of Tapjoy's offers SDK (see TapjoyConnect).
 */
public interface TapjoySpendPointsNotifier {
	void getSpendPointsResponse(String currencyName, int pointTotal);
	void getSpendPointsResponseFailed(String error);
}
