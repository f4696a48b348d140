package com.tapjoy;

/*
 * Stand-in for a featured app of Tapjoy's offers SDK (see TapjoyConnect). The stand-in features
 * no app, so none is ever made.
 */
public class TapjoyFeaturedAppObject {
}
