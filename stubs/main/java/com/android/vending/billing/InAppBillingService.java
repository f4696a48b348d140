package com.android.vending.billing;

import android.os.Bundle;
import android.util.Log;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/*
 * Stand-in for Google Play's in-app billing v3 service, a billing service that is not rebuilt
 * here. It answers unpaid: every buy ends canceled by the player, and nothing is owned. Its
 * answers carry v3's keys and codes, and it logs each request under the tag "Play".
 */
public class InAppBillingService {
	public static final String RESPONSE_CODE = "RESPONSE_CODE";
	public static final String INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
	public static final String INAPP_DATA_SIGNATURE = "INAPP_DATA_SIGNATURE";
	public static final String INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
	public static final String INAPP_DATA_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";

	private static final String TAG = "Play";
	private static final int RESULT_OK = 0;
	private static final int RESULT_USER_CANCELED = 1;
	private static final int PURCHASE_STATE_CANCELED = 1;

	/**
	 * Asks Play to buy sku. The answer holds the response code and the purchase that Play reports,
	 * with its data and signature.
	 */
	public Bundle buy(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		Log.i(TAG, "buy " + sku + " for " + packageName + ": canceled by the player");
		Map<String, Object> purchase = new HashMap<String, Object>();
		purchase.put("packageName", packageName);
		purchase.put("productId", sku);
		purchase.put("purchaseState", PURCHASE_STATE_CANCELED);
		purchase.put("developerPayload", developerPayload);
		Bundle answer = new Bundle();
		answer.putInt(RESPONSE_CODE, RESULT_USER_CANCELED);
		answer.putString(INAPP_PURCHASE_DATA, new JSONObject(purchase).toString());
		answer.putString(INAPP_DATA_SIGNATURE, "");
		return answer;
	}

	/** The items of the given type that the player owns, with their data and signatures. */
	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		Log.i(TAG, "owned " + type + " items of " + packageName + ": none");
		Bundle owned = new Bundle();
		owned.putInt(RESPONSE_CODE, RESULT_OK);
		owned.putStringArrayList(INAPP_PURCHASE_DATA_LIST, new ArrayList<String>());
		owned.putStringArrayList(INAPP_DATA_SIGNATURE_LIST, new ArrayList<String>());
		return owned;
	}
}
