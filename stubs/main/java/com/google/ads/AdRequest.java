package com.google.ads;

/*
 * Stand-in for an ad request of AdMob's SDK (see AdView).
 */
public class AdRequest {
}
