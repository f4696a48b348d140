package com.evvofen.dagor.util;

/**
 * Values of Google Play's in-app billing v3. Each ordinal is the number Play uses.
 */
public class Consts {
	/** The purchaseState of a purchase: 0 purchased, 1 canceled, 2 refunded. */
	public enum PurchaseState {
		PURCHASED, CANCELED, REFUNDED, FAILED, PENDING
	}

	/** The RESPONSE_CODE of a billing request. */
	public enum ResponseCode {
		RESULT_OK, RESULT_USER_CANCELED, RESULT_SERVICE_UNAVAILABLE, RESULT_BILLING_UNAVAILABLE,
		RESULT_ITEM_UNAVAILABLE, RESULT_DEVELOPER_ERROR, RESULT_ERROR
	}
}
