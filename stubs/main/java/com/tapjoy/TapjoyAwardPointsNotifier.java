package com.tapjoy;

/*
 * Stand-in for a callback of Tapjoy's offers SDK (see TapjoyConnect).
 */
public interface TapjoyAwardPointsNotifier {
	void getAwardPointsResponse(String currencyName, int pointTotal);
	void getAwardPointsResponseFailed(String error);
}
