package com.google.ads;

import android.app.Activity;
import android.util.Log;
import android.view.View;

/*
 * Stand-in for AdMob's banner view, an ad service that is not rebuilt here: a plain grey view of
 * its AdSize. loadAd counts the request and logs it under the tag "AdMob"; no ad is served.
 */
public class AdView extends View {
	private static final String TAG = "AdMob";

	private final AdSize size;
	private final String adUnitId;
	private int requests;

	public AdView(Activity activity, AdSize size, String adUnitId) {
		super(activity);
		this.size = size;
		this.adUnitId = adUnitId;
		setBackgroundColor(0xff505050);
	}

	public void loadAd(AdRequest request) {
		requests++;
		Log.i(TAG, "request " + requests + " for " + adUnitId + ": no ad served");
	}

	public void destroy() {
		Log.i(TAG, "destroyed after " + requests + " requests");
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension((int) (size.width * density), (int) (size.height * density));
	}
}
