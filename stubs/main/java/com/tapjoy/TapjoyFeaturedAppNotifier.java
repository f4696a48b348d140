package com.tapjoy;

/*
 * Stand-in for a callback of Tapjoy's offers SDK (see TapjoyConnect).
 */
public interface TapjoyFeaturedAppNotifier {
	void getFeaturedAppResponse(TapjoyFeaturedAppObject featuredApObject);
	void getFeaturedAppResponseFailed(String error);
}
